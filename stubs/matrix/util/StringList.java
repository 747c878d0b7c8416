// Stand-in for the ENOVIA StringList: a list of strings, here the selects of a query.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
}

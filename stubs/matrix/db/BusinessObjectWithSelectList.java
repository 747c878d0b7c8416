// Stand-in for the ENOVIA BusinessObjectWithSelectList: what a Query selects.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {
	public BusinessObjectWithSelect getElement(int index) {
		return get(index);
	}
}

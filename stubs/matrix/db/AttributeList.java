// Stand-in for the ENOVIA AttributeList: the attributes given to create or change a business object.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
	public void addElement(Attribute attribute) {
		add(attribute);
	}
}

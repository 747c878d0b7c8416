// Stand-in for the ENOVIA AttributeType: the name of an attribute.
package matrix.db;

public class AttributeType {
	String _name;

	public AttributeType(String name) {
		_name = name;
	}
}

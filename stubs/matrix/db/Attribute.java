// Stand-in for the ENOVIA Attribute: an attribute's value on a business object.
package matrix.db;

public class Attribute {
	AttributeType _type;
	String _value;

	public Attribute(AttributeType type, String value) {
		_type = type;
		_value = value;
	}
}

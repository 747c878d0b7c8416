// Stand-in for the ENOVIA BusinessObject: type, name, vault and attribute values, stored in the Context by
// create. Revision and policy are not kept.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

public class BusinessObject {
	String _type;
	String _name;
	String _vault;
	Map<String, String> _attributes = new HashMap<String, String>();

	public BusinessObject(String type, String name, String revision, String vault) {
		_type = type;
		_name = name;
		_vault = vault;
	}

	public void create(Context context, String policy, String unused, AttributeList attributes) {
		setAttributes(attributes);
		context._businessObjects.add(this);
	}

	void setAttributes(AttributeList attributes) {
		for (Attribute attribute : attributes) {
			_attributes.put(attribute._type._name, attribute._value);
		}
	}
}

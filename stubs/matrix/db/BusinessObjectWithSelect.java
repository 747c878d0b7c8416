// Stand-in for the ENOVIA BusinessObjectWithSelect: a stored business object found by a Query. It answers
// "attribute[NAME]" selects; what setAttributeValues is given is stored by update.
package matrix.db;

public class BusinessObjectWithSelect {
	private BusinessObject _object;
	private AttributeList _changes = new AttributeList();

	BusinessObjectWithSelect(BusinessObject object) {
		_object = object;
	}

	public String getSelectData(String select) {
		return _object._attributes.get(select.replaceFirst("^attribute\\[(.*)\\]$", "$1"));
	}

	public void setAttributeValues(Context context, AttributeList attributes) {
		_changes.addAll(attributes);
	}

	public void update(Context context) {
		_object.setAttributes(_changes);
		_changes.clear();
	}
}

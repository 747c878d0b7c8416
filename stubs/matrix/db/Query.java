// Stand-in for the ENOVIA Query: finds the business objects of the Context by vault, type (no subtypes) and
// a where expression of the one form "name == VALUE".
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query {
	private String _vaultPattern;
	private String _typePattern;
	private String _whereExpression;

	public void open(Context context) {
	}

	public void setVaultPattern(String pattern) {
		_vaultPattern = pattern;
	}

	public void setBusinessObjectType(String pattern) {
		_typePattern = pattern;
	}

	public void setWhereExpression(String expression) {
		_whereExpression = expression;
	}

	public void setExpandType(boolean expand) {
	}

	public BusinessObjectWithSelectList selectTmp(Context context, StringList selects) throws MatrixException {
		if (!_whereExpression.matches("name *== *\\S+")) {
			throw new MatrixException("where expression not understood: " + _whereExpression);
		}
		String name = _whereExpression.replaceFirst("name *== *", "");
		BusinessObjectWithSelectList found = new BusinessObjectWithSelectList();
		for (BusinessObject object : context._businessObjects) {
			if (Context.matches(_vaultPattern, object._vault) && Context.matches(_typePattern, object._type) && object._name.equals(name)) {
				found.add(new BusinessObjectWithSelect(object));
			}
		}
		return found;
	}
}

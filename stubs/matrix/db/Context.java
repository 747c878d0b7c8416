// Stand-in for the ENOVIA server behind a Context: in memory, its admin objects read from a schema file, one
// a line, "KIND NAME ITEM,ITEM,...", its business objects kept while it lives. To "list KIND PATTERN" it
// answers the names; with "select ... dump [SEP]", and to "print", the items, whatever the select. A where
// clause is not evaluated; "run FILE" only checks that the file can be read. A transaction is a flag: abort
// undoes nothing.
package matrix.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class Context {
	private Map<String, String> _adminObjects = new LinkedHashMap<String, String>();
	List<BusinessObject> _businessObjects = new ArrayList<BusinessObject>();
	private boolean _transactionActive = false;

	public Context(String schemaFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(schemaFile))) {
			String[] words = line.split(" ", 3);
			_adminObjects.put(words[0] + " " + words[1], words.length > 2 ? words[2] : "");
		}
	}

	public boolean isTransactionActive() {
		return _transactionActive;
	}

	public void setApplication(String application) {
	}

	public void start(boolean update, boolean wait, boolean history) {
		_transactionActive = true;
	}

	public void commit() {
		_transactionActive = false;
	}

	public void abort() {
		_transactionActive = false;
	}

	public String mql(String statement) throws MatrixException {
		statement = statement.trim().replaceFirst(";$", "");
		if (statement.startsWith("run ")) {
			if (!new File(statement.substring(4)).canRead()) {
				throw new MatrixException("cannot read " + statement.substring(4));
			}
			return "";
		}
		List<String> words = Arrays.asList(statement.split("\\s+"));
		if (words.size() < 3 || !(words.get(0).equals("list") || words.get(0).equals("print"))) {
			throw new MatrixException("statement not understood: " + statement);
		}
		int dump = words.indexOf("dump");
		String separator = dump < 0 || dump == words.size() - 1 ? "," : words.get(dump + 1);
		StringBuilder answer = new StringBuilder();
		for (Map.Entry<String, String> adminObject : _adminObjects.entrySet()) {
			String[] kindName = adminObject.getKey().split(" ");
			if (kindName[0].equals(words.get(1)) && matches(words.get(2), kindName[1])) {
				answer.append(answer.length() > 0 ? "\n" : "");
				answer.append(words.contains("select") ? adminObject.getValue().replace(",", separator) : kindName[1]);
			}
		}
		return answer.toString();
	}

	static boolean matches(String pattern, String name) {
		return name.matches(Pattern.quote(pattern).replace("*", "\\E.*\\Q"));
	}
}

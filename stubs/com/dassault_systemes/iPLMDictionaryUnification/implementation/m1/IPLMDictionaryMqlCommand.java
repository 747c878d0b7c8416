// Stand-in for the ENOVIA PLM dictionary's MQL command: collects a statement, has the Context answer it,
// and splits the answer into tokens.
package com.dassault_systemes.iPLMDictionaryUnification.implementation.m1;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;

public class IPLMDictionaryMqlCommand {
	private StringBuilder _command = new StringBuilder();

	public void append(String statement) {
		_command.append(statement);
	}

	public String mql(Context context) throws MatrixException {
		String statement = _command.toString();
		_command.setLength(0);
		return context.mql(statement);
	}

	public List<String> tokenizedMql(Context context, String delimiters) throws MatrixException {
		List<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(mql(context), delimiters);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens;
	}

	public List<String> tokenizedMql(Context context) throws MatrixException {
		return tokenizedMql(context, "|");
	}
}

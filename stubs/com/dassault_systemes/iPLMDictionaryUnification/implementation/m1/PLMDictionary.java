// Stand-in for the ENOVIA PLM dictionary, one for both factories: its definition is the Context's packages
// with their members, one package a line, built on first use and kept until invalidate drops it.
// The two lists given to buildDefinitionStream (the JPO's are empty) are not read.
package com.dassault_systemes.iPLMDictionaryUnification.implementation.m1;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMDictionary implements IPLMDictionaryPublicItf {
	static private final PLMDictionary _dictionary = new PLMDictionary();
	private String _definition = null;

	static public PLMDictionary getDictionary() {
		return _dictionary;
	}

	public void invalidate(Context context) {
		_definition = null;
	}

	public void buildDefinitionStream(Context context, List<String> first, List<String> second, Writer stream) throws MatrixException, IOException {
		if (_definition == null) {
			IPLMDictionaryMqlCommand mqlPackages = new IPLMDictionaryMqlCommand();
			mqlPackages.append("list package * select member dump;");
			_definition = mqlPackages.mql(context);
		}
		stream.write(_definition);
	}
}

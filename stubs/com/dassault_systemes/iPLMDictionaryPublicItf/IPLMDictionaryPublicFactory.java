// Stand-in for the ENOVIA factory of the public PLM dictionary: hands on the one stand-in dictionary.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import com.dassault_systemes.iPLMDictionaryUnification.implementation.m1.PLMDictionary;

public class IPLMDictionaryPublicFactory {
	public IPLMDictionaryPublicItf getDictionary() {
		return PLMDictionary.getDictionary();
	}
}

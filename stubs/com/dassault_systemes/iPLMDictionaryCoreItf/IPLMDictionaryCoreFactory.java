// Stand-in for the ENOVIA factory of the core PLM dictionary: hands on the one stand-in dictionary.
package com.dassault_systemes.iPLMDictionaryCoreItf;

import com.dassault_systemes.iPLMDictionaryUnification.implementation.m1.PLMDictionary;

public class IPLMDictionaryCoreFactory {
	public PLMDictionary getDictionary() {
		return PLMDictionary.getDictionary();
	}
}

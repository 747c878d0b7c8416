// Stand-in for the public interface of the ENOVIA PLM dictionary: what the JPO resets.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicItf {
	void invalidate(Context context);
}

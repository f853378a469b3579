// Adapter under the shortened name ApplicationController calls, handing on to the served Universal Image Loader:
// a cache file-name generator.
package com.a.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public class b extends HashCodeFileNameGenerator {
}

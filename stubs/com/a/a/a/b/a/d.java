// Adapter under the shortened name ApplicationController calls, handing on to the served Universal Image Loader:
// a memory cache of weakly held bitmaps.
package com.a.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class d extends WeakMemoryCache {
}

// Adapter under the shortened name ApplicationController calls, handing on to the served Universal Image Loader:
// a memory cache limited to a size in bytes.
package com.a.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class b extends LruMemoryCache {

    public b(int maxSize) {
        super(maxSize);
    }
}

// Adapter under the shortened name ApplicationController calls, handing on to the served Universal Image Loader:
// the shared loader.
package com.a.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }
}

// Adapter under the shortened name ApplicationController calls, handing on to the served Universal Image Loader:
// the display options and their builder.
package com.a.a.b;

import com.a.a.b.a.d;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a a(int loadingImageResource) {
            builder.showImageOnLoading(loadingImageResource);
            return this;
        }

        public a a() {
            builder.cacheInMemory(true);
            return this;
        }

        public a b() {
            builder.cacheOnDisk(true);
            return this;
        }

        public a a(d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}

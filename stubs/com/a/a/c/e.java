// Adapter under the shortened name ApplicationController calls, handing on to the served Universal Image Loader:
// the own cache folder.
package com.a.a.c;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class e {

    public static File a(Context context, String cacheDirectory) {
        return StorageUtils.getOwnCacheDirectory(context, cacheDirectory);
    }
}

// Stand-in for the image cache library that can't be had here: hands on to the shared image
// loader that ApplicationController configures.
package com.image.loader.core;

import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ImageCacheManager {
    private static final ImageCacheManager instance = new ImageCacheManager();

    public static ImageCacheManager getInstance() {
        return instance;
    }

    public Bitmap getBitmap(String path) {
        return ImageLoader.getInstance().loadImageSync(Uri.fromFile(new File(path)).toString());
    }

    public void clearMemory() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void clearDisk() {
        ImageLoader.getInstance().clearDiskCache();
    }

    public void close() {
        ImageLoader.getInstance().stop();
    }
}

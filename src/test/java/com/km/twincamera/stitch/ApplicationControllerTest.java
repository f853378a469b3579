/*
 * Robolectric tests of app start-up and of ImageCacheManager. The Application the tests run under
 * is expected to be ApplicationController, and starting it is expected to configure the shared
 * ImageLoader. The cache is expected to keep loading pictures after it has been cleared and
 * closed.
 */
package com.km.twincamera.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.image.loader.core.ImageCacheManager;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void applicationStartConfiguresTheSharedLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
        assertTrue(ImageLoader.getInstance().isInited());
        // The configuration is read from the loader's private field. It is expected to have five
        // loader threads at priority 4, a fuzzy-key memory cache, and default options that cache
        // in memory and on disk and scale images exactly.
        ImageLoaderConfiguration configuration = ReflectionHelpers.getField(ImageLoader.getInstance(), "configuration");
        assertEquals(5, (int) ReflectionHelpers.getField(configuration, "threadPoolSize"));
        assertEquals(4, (int) ReflectionHelpers.getField(configuration, "threadPriority"));
        assertTrue(ImageLoader.getInstance().getMemoryCache() instanceof FuzzyKeyMemoryCache);
        DisplayImageOptions options = ReflectionHelpers.getField(configuration, "defaultDisplayImageOptions");
        assertTrue(options.isCacheInMemory() && options.isCacheOnDisk());
        assertEquals(ImageScaleType.EXACTLY, options.getImageScaleType());
    }

    @Test
    public void cacheLoadsPicturesAgainAfterItIsClearedAndClosed() throws Exception {
        // A 40 by 30 red PNG goes in a temporary folder, which the rule removes after the test.
        File file = folder.newFile("sticker.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCacheManager cache = ImageCacheManager.getInstance();
        assertEquals(Color.RED, cache.getBitmap(file.getPath()).getPixel(20, 15));
        // After memory and disk are cleared and the cache is closed, the same path still loads at
        // its full 40 pixel width and red, so closing does not stop later loads.
        cache.clearMemory();
        cache.clearDisk();
        cache.close();
        Bitmap again = cache.getBitmap(file.getPath());
        assertEquals(40, again.getWidth());
        assertEquals(Color.RED, again.getPixel(20, 15));
    }
}

/*
 * Checks BitmapLayout's two rectangles for placing a source in a target size under CROP and FIT:
 * the part of the source that is kept, and where it lands. It also checks the size of the bitmap
 * that layoutBitmap draws.
 */
package com.km.twincamera.stitch.photoblenderui.media;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.km.twincamera.stitch.photoblenderui.media.BitmapLayout.FitMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLayoutTest {

    @Test
    public void cropTrimsTheLongerSideAndFitKeepsTheWholeSource() {
        // A 4000x2000 source cropped to a square keeps its centred 2000x2000 part, starting at
        // (4000 - 2000) / 2 = 1000.
        assertEquals(new Rect(1000, 0, 3000, 2000), BitmapLayout.cropRect(4000, 2000, 1000, 1000, FitMode.CROP));
        assertEquals(new Rect(0, 1000, 2000, 3000), BitmapLayout.cropRect(2000, 4000, 1000, 1000, FitMode.CROP));
        assertEquals(new Rect(0, 0, 2000, 4000), BitmapLayout.cropRect(2000, 4000, 1000, 1000, FitMode.FIT));
        // FIT scales 2000x1000 by 0.5 to 1000x500 and places it at the top-left rather than
        // centring it.
        assertEquals(new Rect(0, 0, 1000, 500), BitmapLayout.fitRect(2000, 1000, 1000, 1000, FitMode.FIT));
        assertEquals(new Rect(0, 0, 500, 1000), BitmapLayout.fitRect(1000, 2000, 1000, 1000, FitMode.FIT));
        assertEquals(new Rect(0, 0, 1000, 1000), BitmapLayout.fitRect(1000, 2000, 1000, 1000, FitMode.CROP));
    }

    @Test
    public void layoutDrawsTheSourceIntoTheViewSize() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        source.setPixel(0, 10, Color.RED);
        Bitmap cropped = BitmapLayout.layoutBitmap(source, 20, 20, FitMode.CROP);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        Bitmap fitted = BitmapLayout.layoutBitmap(source, 20, 20, FitMode.FIT);
        assertEquals(20, fitted.getWidth());
        // The fitted bitmap takes the scaled source's 20x10 size, not the 20x20 target.
        assertEquals(10, fitted.getHeight());
        assertEquals(Color.GREEN, cropped.getPixel(10, 10));
    }
}

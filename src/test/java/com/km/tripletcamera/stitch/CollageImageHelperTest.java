/*
 * Robolectric tests of CollageImageHelper on a fake external storage that reads as mounted. They
 * cover saving collage parts into one batch folder and getting back the strip laid over the next
 * shot, turning and mirroring shots, and loading saved parts. They also cover cropping black
 * borders and handing the result to the gallery. Each test draws its pictures in code, so every
 * expected size and colour follows from the numbers drawn there.
 */
package com.km.tripletcamera.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollageImageHelperTest {
    private CollageImageHelper helper;

    @Before
    public void mountStorage() {
        // Parts are written under StitchConstants.cacheDirectory, which lies on external storage,
        // so storage must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        helper = new CollageImageHelper(RuntimeEnvironment.getApplication());
    }

    /** A picture whose left half is red and right half blue. */
    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The blue rectangle starts at width / 2, so for a 300 wide picture columns 150 to 299 are
        // blue and 0 to 149 red.
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, blue);
        return bitmap;
    }

    @Test
    public void partsAreSavedInOneBatchAndReturnTheirRightStrip() {
        Point camera = new Point(300, 200);
        Bitmap strip = helper.saveCollagePart(halves(300, 200), 0, camera, 1, new RectF());
        // The returned strip is 99 by 200, a narrow slice at the shot's full height.
        assertEquals(99, strip.getWidth());
        assertEquals(200, strip.getHeight());
        // The strip's alpha is the half-transparent threshold, with 1 of slack for rounding. Pixel
        // (50, 100) is blue, so the slice comes from the right half of the shot.
        assertEquals(StitchConstants.thresholdValue, Color.alpha(strip.getPixel(50, 100)), 1);
        assertTrue(Color.blue(strip.getPixel(50, 100)) > 250);

        // With 1 in the second argument the same picture gives a red pixel at (50, 100), so the
        // slice now shows the left half, as a mirrored shot would.
        Bitmap mirrored = helper.saveCollagePart(halves(300, 200), 1, camera, 2, new RectF());
        assertTrue(Color.red(mirrored.getPixel(50, 100)) > 250);
        // Both parts are listed in call order and share one batch folder, which sits directly in
        // the cache directory.
        assertEquals(2, helper.getSavedPaths().size());
        File first = new File(helper.getSavedPaths().get(0));
        File second = new File(helper.getSavedPaths().get(1));
        assertEquals(first.getParentFile(), second.getParentFile());
        assertEquals(new File(StitchConstants.cacheDirectory), first.getParentFile().getParentFile());
        // A saved part loads back at its 300 pixel width, and a name never saved in the batch
        // loads as null rather than throwing.
        assertEquals(300, helper.loadBitmap(second.getPath(), 300, 200).getWidth());
        assertNull(helper.loadBitmap(new File(first.getParentFile(), "9.jpeg").getPath(), 300, 200));
    }

    @Test
    public void rotationTurnsAndMirrorsFrontCameraShots() {
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        source.setPixel(0, 0, Color.RED);
        // A 30 by 20 picture with a red top-left pixel comes back 20 by 30 with red at the
        // top-right (19, 0), so it has been turned a quarter clockwise.
        Bitmap back = helper.rotateBitmap(source, 0);
        assertEquals(20, back.getWidth());
        assertEquals(30, back.getHeight());
        assertEquals(Color.RED, back.getPixel(19, 0));
        // With 1 the red pixel lands at the bottom-right (19, 29) instead, so the turned picture
        // is also flipped top to bottom.
        Bitmap front = helper.rotateBitmap(source, 1);
        assertEquals(Color.RED, front.getPixel(19, 29));
    }

    private static File framedPicture() throws Exception {
        Bitmap framed = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        framed.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // The white area spans x 20 to 190 and y 30 to 160, so cutting off the black frame leaves
        // 170 by 130. PNG keeps these edges exact where JPEG could blur them.
        new Canvas(framed).drawRect(20, 30, 190, 160, white);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "framed.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            framed.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void blackBordersAreCroppedAndTheResultSavedToTheGallery() throws Exception {
        File file = framedPicture();
        // The crop returns the saved path and deletes the source. The copy goes to the public
        // Pictures folder, which getSaveDirectory also names.
        File saved = new File(helper.cropBlackBorders(file.getPath()));
        assertFalse(file.exists());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertEquals(helper.getSaveDirectory(), saved.getParentFile());
        Bitmap cropped = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(170, cropped.getWidth());
        assertEquals(130, cropped.getHeight());
        // Pixel (0, 0) is white, so no black row or column is left at the corner.
        assertTrue(Color.red(cropped.getPixel(0, 0)) > 240);
    }

    @Test
    public void aCropThatTheGalleryCannotTakeKeepsItsSource() throws Exception {
        File file = framedPicture();
        // This media-store provider fails every insert as a full database.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { throw new SQLiteFullException(); }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // When the gallery insert fails, the crop returns null and leaves the source file in
        // place.
        assertNull(helper.cropBlackBorders(file.getPath()));
        assertTrue(file.exists());
    }
}

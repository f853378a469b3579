/*
 * Tests ImageUtils, FileUtils and SaveBlendImagesTask on mounted external storage. Covered are the
 * picture pair written under PhotoBlender/cropped, streams closed after writing and reading, and a
 * media-store row that cannot be found. Sample-size choice for turned photos, EXIF rotation,
 * trimming of transparent borders, the choice of camera folder and recursive folder deletion are
 * checked as well.
 */
package com.km.twincamera.stitch.photoblenderui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.km.twincamera.stitch.photoblenderui.listener.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Serves as the context handed to SaveBlendImagesTask and counts onComplete calls, so the test
     * sees whether the task reported success through that context.
     */
    static class CallbackContext extends ContextWrapper implements Callback {
        int completed;

        CallbackContext() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onComplete() {
            completed++;
        }
    }

    /**
     * Each entry of /proc/self/fd links to a file this process holds open, so matching canonical
     * paths tells whether a stream on the file is still open. This needs a Linux procfs on the
     * machine running the test.
     */
    private static boolean isOpen(File file) throws IOException {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pairSaverWritesBothPicturesOrToasts() {
        Bitmap top = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        top.eraseColor(Color.GREEN);
        Bitmap bottom = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        CallbackContext context = new CallbackContext();
        new SaveBlendImagesTask(context, top, bottom).execute();
        // execute runs the background part inline because of the executor override, and idling
        // then runs the result step posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        File cropped = new File(Environment.getExternalStorageDirectory(), "PhotoBlender/cropped");
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(new File(cropped, "_top.jpg").getPath()).getPixel(5, 5));
        assertTrue(new File(cropped, "_bottom.jpg").exists());
        assertEquals(1, context.completed);

        // A null bottom picture must not call back, which leaves the count at 1, and it must show
        // the error toast instead.
        new SaveBlendImagesTask(context, top, null).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, context.completed);
        assertEquals("Error Creating Matching Area", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writtenAndReadFilesAreClosedAndAMissingGalleryRowGivesNoBitmap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        assertTrue(SaveBlendImagesTask.writeImagePair(bitmap, bitmap));
        assertFalse(isOpen(new File(Environment.getExternalStorageDirectory(), "PhotoBlender/cropped/_top.jpg")));
        assertTrue(ImageUtils.saveToGallery(context, bitmap));
        File saved = ImageUtils.getCameraDirectory().listFiles()[0];
        assertFalse(isOpen(saved));
        assertNotNull(ImageUtils.decodeScaledFile(saved.getPath(), context.getResources().getDisplayMetrics()));
        assertFalse(isOpen(saved));

        // A cursor whose moveToFirst fails stands for a gallery uri whose row is not found; close
        // does nothing, so closing it has no effect.
        shadowOf(context.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public void close() {
            }
        });
        assertNull(ImageUtils.loadSampledBitmap(context, 100, 100, true, Uri.parse("content://media/external/images/media/7"), null));
    }

    @Test
    public void sampleSizeComparesRotatedPhotosAgainstTheSwappedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 6000;
        options.outHeight = 3000;
        // The normal photo is measured against 1000x3000 and gets 1; turned 90 degrees, it is
        // measured against the swapped 3000x1000 and gets 2.
        assertEquals(1, ImageUtils.calculateInSampleSize(options, 1000, 3000, ExifInterface.ORIENTATION_NORMAL));
        assertEquals(2, ImageUtils.calculateInSampleSize(options, 1000, 3000, ExifInterface.ORIENTATION_ROTATE_90));
        options.outWidth = 40000;
        options.outHeight = 40000;
        // A 40000-pixel square measured against 1000x1000 is expected to give 16.
        assertEquals(16, ImageUtils.calculateInSampleSize(options, 1000, 1000, ExifInterface.ORIENTATION_NORMAL));
    }

    @Test
    public void exifRotationTurnsTheBitmap() throws Exception {
        File file = File.createTempFile("turned", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A file with no orientation tag gives back the same bitmap object, not a copy.
        assertSame(bitmap, ImageUtils.applyExifRotation(bitmap, file.getPath()));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        Bitmap turned = ImageUtils.applyExifRotation(bitmap, file.getPath());
        // ORIENTATION_ROTATE_270 turns the 60x20 bitmap into 20x60.
        assertEquals(20, turned.getWidth());
        assertEquals(60, turned.getHeight());
    }

    @Test
    public void cropKeepsEveryOpaquePixel() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is fully transparent, and with no opaque pixel the bitmap comes
        // back as it is.
        assertSame(bitmap, ImageUtils.cropTransparentBorders(bitmap));
        for (int x = 2; x <= 5; x++) {
            for (int y = 3; y <= 7; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        Bitmap cropped = ImageUtils.cropTransparentBorders(bitmap);
        // The block covers x 2 to 5 and y 3 to 7, so it is 4 columns by 5 rows.
        assertEquals(4, cropped.getWidth());
        assertEquals(5, cropped.getHeight());
        // Pixel (3, 4) of the crop is (5, 7) of the source, the block's last column and row, so
        // both ends are kept.
        assertEquals(Color.BLUE, cropped.getPixel(3, 4));
    }

    @Test
    public void cameraFolderIsCameraThenTheFullestDcimFolderThenPictures() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // While DCIM is still empty, the Pictures folder is expected.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ImageUtils.getCameraDirectory());
        for (String[] folder : new String[][] {{".thumbnails", "5"}, {"Facebook", "4"}, {"Trip", "2"}, {"Party", "1"}}) {
            new File(dcim, folder[0]).mkdirs();
            for (int i = 0; i < Integer.parseInt(folder[1]); i++) {
                new File(dcim, folder[0] + "/" + i + ".jpg").createNewFile();
            }
        }
        // Trip, with 2 pictures, is expected over Party with 1, while .thumbnails and Facebook are
        // passed over although they hold more.
        assertEquals(new File(dcim, "Trip"), ImageUtils.getCameraDirectory());
        new File(dcim, "Camera").mkdirs();
        // A DCIM/Camera folder wins even when it is empty.
        assertEquals(new File(dcim, "Camera"), ImageUtils.getCameraDirectory());
    }

    @Test
    public void deleteDirectoryRemovesNestedContent() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "PhotoBlender");
        new File(root, "blender/deep").mkdirs();
        new File(root, "blender/deep/a.jpg").createNewFile();
        new File(root, "b.jpg").createNewFile();
        assertTrue(FileUtils.deleteDirectory(root.getPath()));
        assertFalse(root.exists());
        // Deleting a folder that no longer exists reports false.
        assertFalse(FileUtils.deleteDirectory(root.getPath()));
    }
}

/*
 * Feeds ResultActivity and ResultActivityJava two solid-colour JPEGs, written to a temporary
 * folder and passed in order under the "image-list" extra. The tests check the blended colour at
 * the picture's centre as the slider and the switch change. ResultActivity blends on a thread of
 * its own and publishes the file in resultFile, which awaitBlend polls; ResultActivityJava's
 * BlendView is read directly. Saving, the PhotoBlender working folder, EXIF rotation and
 * unreadable input are covered too.
 */
package com.km.twincamera.stitch.photoblenderui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.km.twincamera.stitch.R;
import com.km.twincamera.stitch.photoblenderui.media.ImageUtils;
import com.km.twincamera.stitch.photoblenderui.views.BlendView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each AsyncTask's background part then runs at once on the calling thread, so only the
        // steps it posts to the main looper wait for an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes a 200x100 JPEG of one colour and then stamps its EXIF orientation tag, so the
     * activity gets photos marked as turned whose pixels are not turned.
     */
    private String photo(String name, int color, int exifOrientation) throws IOException {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file.getPath();
    }

    private static Intent pair(String first, String second) {
        return new Intent().putStringArrayListExtra("image-list", new ArrayList<>(Arrays.asList(first, second)));
    }

    /** Waits for the blend thread that the activity starts, then shows its result. */
    private static Bitmap awaitBlend(ResultActivity activity) throws InterruptedException {
        // Polls 500 times at 10 ms, about five seconds. Callers clear resultFile before starting
        // another blend, so the loop waits for the new file instead of returning the previous one.
        // A blend that never finishes fails with a NullPointerException when the path is read
        // below.
        for (int i = 0; i < 500 && activity.resultFile == null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return BitmapFactory.decodeFile(activity.resultFile.getPath());
    }

    private static void assertColor(int expected, int actual) {
        // Each RGB channel may differ by up to 11 to absorb JPEG colour shifts; alpha is not
        // compared, and the failure message is the actual pixel in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void blendFollowsTheSliderAndTheSwitchAndIsSavedToTheGallery() throws Exception {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                pair(photo("a.jpg", Color.RED, ExifInterface.ORIENTATION_NORMAL),
                        photo("b.jpg", Color.BLUE, ExifInterface.ORIENTATION_NORMAL))).setup().get();
        // At the default slider position, the centre of the 200x100 result is expected to be an
        // even mix of red and blue.
        assertColor(Color.rgb(128, 0, 127), awaitBlend(activity).getPixel(100, 50));
        assertNotNull(((ImageView) activity.findViewById(R.id.resultView)).getDrawable());

        activity.resultFile = null;
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(10);
        // At progress 10 the result is expected to be the first photo alone.
        assertColor(Color.RED, awaitBlend(activity).getPixel(100, 50));
        activity.resultFile = null;
        // The switch swaps the two photos' roles, so the same slider position now yields the
        // second, blue photo.
        activity.onSwitchPhoto(null);
        assertColor(Color.BLUE, awaitBlend(activity).getPixel(100, 50));

        activity.onSave(null);
        File saved = new File(shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals(ImageUtils.getCameraDirectory(), saved.getParentFile());
        assertColor(Color.BLUE, BitmapFactory.decodeFile(saved.getPath()).getPixel(100, 50));
        assertEquals(activity.getString(R.string.photo_saved_in_gallery), ShadowToast.getTextOfLatestToast());

        File blender = new File(Environment.getExternalStorageDirectory(), "PhotoBlender");
        assertTrue(blender.exists());
        // The working folder exists while the result is shown and must be gone once the screen is
        // left with back.
        activity.onBackPressed();
        assertFalse(blender.exists());
    }

    @Test
    public void rotatedPhotoIsSavedUprightBeforeTheBlend() throws Exception {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                pair(photo("a.jpg", Color.RED, ExifInterface.ORIENTATION_NORMAL),
                        photo("b.jpg", Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90))).setup().get();
        Bitmap blend = awaitBlend(activity);
        // Only the second photo is tagged as turned 90 degrees, yet the 200x100 inputs give a
        // 100x200 blend, its upright shape.
        assertEquals(100, blend.getWidth());
        assertEquals(200, blend.getHeight());
    }

    @Test
    public void unreadablePhotoOrUnwritableFolderBlendsWithoutCrashAndEarlySaveSavesNothing() throws Exception {
        File blender = new File(Environment.getExternalStorageDirectory(), "PhotoBlender/blender");
        blender.getParentFile().mkdirs();
        // A plain file named blender inside PhotoBlender stops a folder of that name from being
        // made there.
        blender.createNewFile();
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class,
                pair(photo("a.jpg", Color.RED, ExifInterface.ORIENTATION_ROTATE_90),
                        new File(folder.getRoot(), "gone.jpg").getPath())).setup().get();
        // The decoded result is ignored, but awaitBlend still needs resultFile to be set, so the
        // blend must finish despite the missing second photo.
        awaitBlend(activity);
        activity.resultFile = null;
        // Clearing resultFile first makes this a save with no result, which must insert nothing
        // and show the failure toast.
        activity.onSave(null);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(activity.getString(R.string.saving_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blendViewDrawsOnePhotoOverTheOtherAndSavesTheBlend() throws Exception {
        ResultActivityJava activity = Robolectric.buildActivity(ResultActivityJava.class,
                pair(photo("a.jpg", Color.RED, ExifInterface.ORIENTATION_NORMAL),
                        photo("b.jpg", Color.BLUE, ExifInterface.ORIENTATION_NORMAL))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BlendView view = activity.findViewById(R.id.blendview);
        int centreX = view.getWidth() / 2;
        int centreY = view.getHeight() / 2;
        // With the slider untouched, this view weighs blue above red, about 150 to 105.
        assertColor(Color.rgb(105, 0, 150), view.getResultBitmap().getPixel(centreX, centreY));
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(255);
        assertColor(Color.BLUE, view.getResultBitmap().getPixel(centreX, centreY));
        activity.onSwitchPhoto(null);
        assertColor(Color.RED, view.getResultBitmap().getPixel(centreX, centreY));

        activity.onSave(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.blend_photo_saved), ShadowToast.getTextOfLatestToast());
        File[] saved = ImageUtils.getCameraDirectory().listFiles();
        Bitmap blend = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved blend keeps the photos' 200x100 size rather than the view's, and it shows the
        // red result left by the switch.
        assertEquals(200, blend.getWidth());
        assertEquals(100, blend.getHeight());
        assertColor(Color.RED, blend.getPixel(100, 50));
    }
}

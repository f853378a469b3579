/*
 * Robolectric tests of the two-shot camera screen AndroidCamera and the PanaromaPicture screen it
 * opens. They cover the left and right shutters, the half-transparent strip shown over the second
 * shot, and stitching the pair into one photo. They also cover choosing preview and picture sizes,
 * zoom limits, switching camera, help and back. Before each test the activity is set up and its
 * preview surface is reported created, then changed to 640 by 480. Background tasks run inline, so
 * results can be checked right after idling the main looper.
 */
package com.km.twincamera.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.km.twincamera.stitch.photoblenderui.media.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AndroidCameraTest {
    private AndroidCamera activity;

    @Before
    public void startCamera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run at once on the calling thread, so a shot's processing finishes inside
        // shoot.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(AndroidCamera.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.camerapreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera.Parameters parameters = camera().getParameters();
        parameters.set("zoom-supported", "true");
        // This max-zoom of 2 is the cap that zoomStepsWithinTheCameraMaximum reaches after three
        // steps in.
        parameters.set("max-zoom", "2");
        camera().setParameters(parameters);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
        }
    }

    private Camera camera() {
        // The camera is read from the activity's private field, so a switch of camera shows up
        // here.
        return ReflectionHelpers.getField(activity, "camera");
    }

    /** Presses the shutter and hands the activity the JPEG the camera would take. */
    private void shoot(int shutterId, Bitmap shot) {
        // After the click, the JPEG callback is called directly with the compressed shot, and
        // idling the main looper then runs the work it posted.
        activity.findViewById(shutterId).performClick();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.jpegPictureCallback.onPictureTaken(jpeg.toByteArray(), camera());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap noise(int width, int height, long seed) {
        Random random = new Random(seed);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Each seed gives the same opaque random picture on every run, and the top byte
                // forces full alpha.
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        return bitmap;
    }

    @Test
    public void twoShotsAreStitchedIntoOneWidePhoto() {
        // After the left shot its shutter hides and the right one shows. dummy1 then holds a strip
        // 160 wide, 40 percent of the 400 pixel shot, at alpha 128.
        shoot(R.id.takepictureleft, noise(400, 300, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.takepictureleft).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.takepictureright).getVisibility());
        Bitmap strip = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.dummy1)).getDrawable()).getBitmap();
        assertEquals(160, strip.getWidth());
        assertEquals(128, Color.alpha(strip.getPixel(80, 150)));

        shoot(R.id.takepictureright, noise(400, 300, 2));
        File stitchData = new File(Environment.getExternalStorageDirectory(), "StitchData");
        // The right shot saves both shots as left.jpg and right.jpg under StitchData on external
        // storage. It then starts PanaromaPicture with the stitched file's path in imgPath and
        // finishes.
        assertTrue(new File(stitchData, "left.jpg").exists() && new File(stitchData, "right.jpg").exists());
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanaromaPicture.class.getName(), shown.getComponent().getClassName());
        File stitched = new File(shown.getStringExtra("imgPath"));
        // The stitched photo sits in the camera directory, is named after the app and decodes 640
        // wide.
        assertEquals(ImageUtils.getCameraDirectory(), stitched.getParentFile());
        assertTrue(stitched.getName().startsWith(activity.getString(R.string.app_name)));
        assertEquals(640, BitmapFactory.decodeFile(stitched.getPath()).getWidth());
        assertTrue(activity.isFinishing());

        // Opening PanaromaPicture with that same intent shows the 640 wide photo.
        PanaromaPicture picture = Robolectric.buildActivity(PanaromaPicture.class, shown).setup().get();
        ImageView view = picture.findViewById(R.id.panaromaView);
        assertEquals(640, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void theShotIsKeptWhileItsTaskWaits() {
        ImageView strip = activity.findViewById(R.id.dummy1);
        AndroidCamera.ImageProcessTask task = activity.new ImageProcessTask(strip, noise(400, 300, 1));
        // A collection runs between building the task and executing it, so the 160 wide strip
        // appears only if the task keeps its shot reachable.
        System.gc();
        task.execute(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(160, ((BitmapDrawable) strip.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withoutAnIdenticalSizeTheLargestPairOfOneAspectIsChosen() {
        Camera.Parameters parameters = camera().getParameters();
        // No preview size equals a picture size here. The 16:9 pair 1280x720 and 1920x1080 is
        // expected, even though 2048x1536 is the biggest picture size, so picture size alone does
        // not decide.
        parameters.set("preview-size-values", "640x480,1280x720");
        parameters.set("picture-size-values", "1920x1080,2048x1536");
        AndroidCamera.chooseBestSizes(parameters);
        assertEquals("1280x720", parameters.get("preview-size"));
        assertEquals("1920x1080", parameters.get("picture-size"));
    }

    @Test
    public void aStitchTooSmallToBeAPhotoIsReportedAndTheScreenCloses() {
        // A flat grey 40 by 30 pair gives a stitch too small to be a photo. The screen shows the
        // unable-to-stitch message, finishes and opens nothing.
        Bitmap plain = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.GRAY);
        shoot(R.id.takepictureleft, plain);
        shoot(R.id.takepictureright, plain);
        assertEquals(activity.getString(R.string.msg_unable_to_stitch_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void zoomStepsWithinTheCameraMaximum() {
        // Three steps in stop at the maximum of 2, one step out gives 1, and three more steps out
        // stop at 0.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.zoomIn).performClick();
        }
        assertEquals(2, camera().getParameters().getZoom());
        activity.findViewById(R.id.zoomOut).performClick();
        assertEquals(1, camera().getParameters().getZoom());
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.zoomOut).performClick();
        }
        assertEquals(0, camera().getParameters().getZoom());
    }

    @Test
    public void switchOpensTheOtherCameraHelpOpensTheHelpScreenAndBackCloses() {
        // Switching opens camera id 1 and leaves the camera field set. Help starts HelpActivity,
        // and back finishes the screen.
        activity.findViewById(R.id.imageButtonSwitchCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera());
        activity.findViewById(R.id.imageButtonHelp).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

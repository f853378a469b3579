/*
 * Drives StickerActivity's collage editor under Robolectric, with or without a frame template.
 * Each picker screen is built from the exact intent StickerActivity asked for and used through its
 * views, and its result is handed back, so both sides of each request run. Strokes are
 * MotionEvents dispatched to the StickerView, and a save is read back from the Pictures folder.
 * The activity and view fields are set by start, which must run before any helper that reads them.
 */
package com.km.twincamera.stitch.sidebyside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;
import com.km.twincamera.stitch.R;
import com.km.twincamera.stitch.sidebyside.template.Templates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    private StickerActivity activity;
    private StickerView view;

    private static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static File dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    private void start(boolean frame) {
        // The collage's AsyncTasks do their background part at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class);
        if (frame) {
            // Only framed collages get the "frame" extra, which holds the first template id.
            intent.putExtra("frame", (int) Templates.templateIds[0]);
        }
        activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.sticker);
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a 40x30 picture of one colour. Names ending in png are stored as PNG and all others
     * as JPEG at quality 100, so notes.txt holds JPEG data under a name that is not a picture's.
     */
    private static String picture(File folder, String name, int color) throws IOException {
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The request StickerActivity just made, checked to be for the given picker. */
    private ShadowActivity.IntentForResult request(Class<?> picker, int requestCode) {
        // Each call takes the next recorded request off the queue, so a request can be checked
        // only once; with none left the result is null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Runs the picker on StickerActivity's intent, as Android would start it. */
    private <T extends Activity> T open(Class<T> picker, int requestCode) {
        // Building the picker on that very intent gives it whatever extras StickerActivity
        // attached.
        return Robolectric.buildActivity(picker, request(picker, requestCode).intent).setup().get();
    }

    /** Delivers the finished picker's answer back to StickerActivity. */
    private void deliver(Activity picker) {
        // The picker must have called finish. receiveResult then finds the request code recorded
        // for that intent and hands StickerActivity the picker's result code and data.
        assertTrue(picker.isFinishing());
        ShadowActivity answer = shadowOf(picker);
        shadowOf(activity).receiveResult(picker.getIntent(), answer.getResultCode(), answer.getResultIntent());
        settle();
    }

    private static View child(Activity picker, int index) {
        // The index counts children of the layout's root view, so these tests depend on the order
        // of views in each picker's layout.
        ViewGroup content = picker.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A horizontal stroke: down at x0, one move at the midpoint, and up at x1, all at height y.
     */
    private void stroke(float x0, float x1, float y) {
        touch(MotionEvent.ACTION_DOWN, x0, y);
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(MotionEvent.ACTION_UP, x1, y);
    }

    /** Saves the collage with the save button and reads back the picture written. */
    private Bitmap save() {
        // Pictures is made and emptied first, so listFiles returns an array whose only entry is
        // the picture this save writes.
        pictures().mkdirs();
        for (File old : pictures().listFiles()) {
            old.delete();
        }
        click(R.id.image_view_save);
        return BitmapFactory.decodeFile(pictures().listFiles()[0].getPath());
    }

    @Test
    public void photoPickedInGalleryLandsInTappedSlot() throws IOException {
        start(true);
        String photo = picture(pictures(), "b.png", Color.RED);
        String other = picture(new File(dcim(), "Camera/2024"), "a.jpg", Color.BLUE);
        picture(dcim(), "notes.txt", Color.GREEN);
        AddButton slot = view.addButtons.get(1);
        // A touch down on the second slot's add button asks for the gallery with request code 100.
        touch(MotionEvent.ACTION_DOWN, slot.x, slot.y);

        GalleryTabActivity gallery = open(GalleryTabActivity.class, 100);
        assertEquals(activity.getString(R.string.select_gallery_image), ((TextView) child(gallery, 0)).getText());
        ListView list = (ListView) child(gallery, 1);
        assertEquals(2, list.getCount());
        // The list order is not fixed, so the red photo's row is found first, and the other row
        // must hold the blue photo.
        int position = list.getItemAtPosition(0).equals(photo) ? 0 : 1;
        assertEquals(other, list.getItemAtPosition(1 - position));
        list.performItemClick(null, position, position);
        // The gallery answers with the chosen file's path in the "path" extra.
        assertEquals(photo, shadowOf(gallery).getResultIntent().getStringExtra("path"));
        deliver(gallery);

        Sticker sticker = (Sticker) view.getImages().get(0);
        assertEquals(Color.RED, sticker.getBitmap().getPixel(5, 5));
        RectF bounds = new RectF();
        sticker.getPath().computeBounds(bounds, true);
        // The new photo covers the tapped point. Only that slot's button is hidden, and the first
        // slot keeps its button.
        assertTrue(bounds.contains(slot.x, slot.y));
        assertTrue(slot.hidden);
        assertFalse(view.addButtons.get(0).hidden);
    }

    @Test
    public void pickedStickersAndTextPictureBecomeCanvasItems() throws IOException {
        start(false);
        picture(pictures(), "a.png", Color.RED);
        String ticked = picture(pictures(), "b.png", Color.BLUE);
        click(R.id.imageViewSticker);
        StickerCategoryActivity stickers = open(StickerCategoryActivity.class, 131);
        ListView list = (ListView) child(stickers, 1);
        // Only the blue picture is ticked, so the list sent back by the done button, child 0, must
        // hold it alone.
        list.setItemChecked(list.getItemAtPosition(0).equals(ticked) ? 0 : 1, true);
        child(stickers, 0).performClick();
        assertEquals(Arrays.asList(ticked),
                shadowOf(stickers).getResultIntent().getStringArrayListExtra("StickerpathList"));
        deliver(stickers);

        click(R.id.imageViewAddText);
        // Child 0 of the text screen is the text field, and child 1 is its confirm button.
        TextArtLibActivity text = open(TextArtLibActivity.class, 142);
        ((EditText) child(text, 0)).setText("Hello");
        child(text, 1).performClick();
        deliver(text);

        // The ticked sticker and the text picture each become one PhotoItem on the canvas.
        assertEquals(2, view.getImages().size());
        for (Object item : view.getImages()) {
            assertTrue(item instanceof PhotoItem);
        }
    }

    @Test
    public void textArtRendersColouredTextOnTightTransparentPictureAndEmptyTextReturnsNothing() {
        // The colour extra is the colour that every opaque pixel of the text picture must have.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextArtLibActivity.class)
                .putExtra(TextArtExtras.EXTRA_TITLE_COLOR, Color.BLUE);
        TextArtLibActivity text = Robolectric.buildActivity(TextArtLibActivity.class, intent).setup().get();
        ((EditText) child(text, 0)).setText("Hello");
        child(text, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Bitmap picture = BitmapFactory.decodeFile(shadowOf(text).getResultIntent().getStringExtra("textimgurl"));
        assertEquals(Color.TRANSPARENT, picture.getPixel(0, 0));
        int left = picture.getWidth(), right = 0, top = picture.getHeight(), bottom = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int pixel = picture.getPixel(x, y);
                // Only fully opaque pixels are checked and measured, since edge pixels of the
                // letters may be partly transparent.
                if (Color.alpha(pixel) == 255) {
                    assertEquals(Color.BLUE, pixel);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Opaque pixels reach within 12 pixels of both side edges and run from the top third past
        // the middle, which shows the picture is cut close around the text.
        assertTrue(left < 12 && right > picture.getWidth() - 12);
        assertTrue(top < picture.getHeight() / 3 && bottom > picture.getHeight() / 2);

        TextArtLibActivity empty = Robolectric.buildActivity(TextArtLibActivity.class, intent).setup().get();
        // Confirming with no text must cancel and return no result data.
        child(empty, 1).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertNull(shadowOf(empty).getResultIntent());
    }

    @Test
    public void strokeChangesSavedCollageAndUndoRedoTakeItAwayAndBack() throws IOException {
        start(true);
        click(R.id.imageViewSticker);
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(picture(dcim(), "s.png", Color.RED)));
        // The sticker answer goes straight to StickerActivity without running the picker; request
        // still checks the pending request and takes it off the queue.
        shadowOf(activity).receiveResult(request(StickerCategoryActivity.class, 131).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("StickerpathList", paths));
        settle();
        Bitmap before = save();

        click(R.id.imageViewDrawFreehand);
        // Draws a stroke across the middle half of the view, at a third of its height.
        stroke(view.getWidth() / 4f, view.getWidth() * 3 / 4f, view.getHeight() / 3f);
        Bitmap drawn = save();
        assertFalse(drawn.sameAs(before));

        click(R.id.imageViewUndoClick);
        // Undo must restore the saved picture pixel for pixel, and redo must bring back the drawn
        // one exactly.
        assertTrue(save().sameAs(before));
        click(R.id.imageViewRedoClick);
        assertTrue(save().sameAs(drawn));
    }

    @Test
    public void styleAndColourChosenInPanelDrawTheNextStroke() {
        start(true);
        click(R.id.imageViewDrawFreehand);
        ViewGroup overlay = activity.findViewById(R.id.colorRelative);
        // In the panel, child 0 is a row whose third child is the colour picked here, red by the
        // checks below; child 2 holds the style buttons.
        ViewGroup panel = (ViewGroup) overlay.getChildAt(0);
        ((ViewGroup) panel.getChildAt(0)).getChildAt(2).performClick();
        ViewGroup styles = (ViewGroup) ((ViewGroup) panel.getChildAt(2)).getChildAt(0);
        styles.getChildAt(BrushStyles.DOT).performClick();
        // The last child of the style row closes the panel, which empties the overlay and stops it
        // catching touches meant for the collage.
        styles.getChildAt(styles.getChildCount() - 1).performClick();
        assertEquals(0, overlay.getChildCount());
        assertFalse(overlay.isClickable());

        int x = view.getWidth() / 4, y = view.getHeight() / 3;
        stroke(x, x + 150, y);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Dots of the panel's default size 15, one every 30 px.
        assertEquals(Color.RED, shot.getPixel(x + 30, y));
        // Halfway between two dots, the stroke must not be red.
        assertNotEquals(Color.RED, shot.getPixel(x + 15, y));
        // tapping draw again ends free-hand mode, so a touch draws nothing
        click(R.id.imageViewDrawFreehand);
        stroke(x, x + 150, 2 * y);
        view.draw(new Canvas(shot));
        assertNotEquals(Color.RED, shot.getPixel(x + 30, 2 * y));
    }

    @Test
    public void textureTapChangesBackground() {
        start(true);
        click(R.id.image_view_edit);
        ViewGroup textures = activity.findViewById(R.id.containerTextures);
        // There is one button per texture id, and two different textures must give backgrounds
        // whose pixels differ.
        assertEquals(Templates.textureIds.length, textures.getChildCount());
        textures.getChildAt(0).performClick();
        Bitmap first = view.getTexture();
        textures.getChildAt(1).performClick();
        assertFalse(view.getTexture().sameAs(first));
    }
}

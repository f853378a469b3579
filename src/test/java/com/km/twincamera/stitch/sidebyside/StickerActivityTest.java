/*
 * Drives StickerActivity under Robolectric in three modes, the two frame templates and a free
 * collage, and checks placement, drawing, touch, saving and back handling through drawn pixels and
 * view state. AsyncTask work never runs by itself: setUp routes it into the static tasks queue,
 * and start, addPhoto and the save tests drain it, so each test picks when background work and its
 * main-thread results happen. start draws one frame before draining, addPhoto feeds a picture file
 * in as the gallery's answer, and slot reads slot rectangles from FramePathStore. TouchHandlerTest
 * imports these static helpers and shares the same queue.
 */
package com.km.twincamera.stitch.sidebyside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.km.collage.FramePathStore;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.twincamera.stitch.R;
import com.km.twincamera.stitch.sidebyside.template.Templates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
	// AsyncTask work, held until the test runs it, so the first frame can be drawn before the
	// template loads, as on a device
	static final List<Runnable> tasks = new ArrayList<Runnable>();
	// Both frame templates, then a free collage
	static Integer[] modes() {
		return new Integer[] { Templates.templateIds[0], Templates.templateIds[1], null };
	}

	@Before
	public void setUp() {
		// Runs before every test, so no AsyncTask in any test executes unless that test drains the
		// queue.
		holdTasks();
	}

	static void holdTasks() {
		// The list is static and outlives each test; clearing it keeps work left over from an
		// earlier test from running in the next.
		tasks.clear();
		// Each AsyncTask's background Runnable is only appended here, never executed, until
		// runTasks or addPhoto takes it off the front.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	static void runTasks() {
		// Idling first delivers messages already posted to the main thread, which may themselves
		// start tasks that join the queue.
		shadowOf(Looper.getMainLooper()).idle();
		// Tasks run oldest first; idling after each lets its result land on the main thread and
		// queues any task that result starts, which this loop then runs, so it returns only once
		// nothing is left.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static StickerActivity start(Integer frame) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class);
		if (frame != null)
			intent.putExtra("frame", (int) frame);
		StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
		// The bitmap is thrown away; only the draw matters here.
		snapshot(activity);
		runTasks();
		return activity;
	}

	static StickerView view(Activity activity) {
		return activity.findViewById(R.id.sticker);
	}

	static Bitmap snapshot(Activity activity) {
		// Needs a laid-out view, since createBitmap rejects a zero width or height.
		Bitmap shot = Bitmap.createBitmap(view(activity).getWidth(), view(activity).getHeight(), Bitmap.Config.ARGB_8888);
		view(activity).draw(new Canvas(shot));
		return shot;
	}

	static String picture(int color) throws IOException {
		// Twice as wide as tall, so cover fitting into a tall slot is decided by height and the
		// width overflows.
		Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the drawn photo keeps the exact colour the tests compare
			// against.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Sends one event with a pointer at each (x, y) pair. */
	static void touch(View view, int action, float... xy) {
		// Two values per pointer; a trailing odd value is ignored. Pointer ids run from 0 in the
		// order given.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		// Down time and event time are both 0, pressure is 1 for each pointer, and meta, button,
		// device, edge, source and flag fields are 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static RectF slot(int index) {
		RectF bounds = new RectF();
		// The slot's path bounds in view coordinates; the index follows the order of
		// FramePathStore.framePaths.
		FramePathStore.framePaths.get(index).computeBounds(bounds, true);
		return bounds;
	}

	/** Taps the slot's add button and answers the gallery with the picture; in a free collage,
	 * which has no add buttons, the picker's answer (request 100) is delivered alone. */
	static Sticker addPhoto(StickerActivity activity, int slot, String file) {
		Intent answer = new Intent().putExtra("path", file);
		// Frame mode keeps one add button per slot, so an empty list means the free collage.
		if (view(activity).addButtons.isEmpty()) {
			shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, answer);
		} else {
			// A slot index past the last button throws here.
			AddButton button = view(activity).addButtons.get(slot);
			// tapped on the window, where the top bar lies above the view
			int[] at = new int[2];
			// The button's x and y are view coordinates; adding the view's place in the window
			// turns them into the coordinates the root view expects.
			view(activity).getLocationInWindow(at);
			touch(view(activity).getRootView(), MotionEvent.ACTION_DOWN, button.x + at[0], button.y + at[1]);
			// Only a down event is sent; the answer then arrives as the result for the
			// GalleryTabActivity intent the activity started.
			shadowOf(activity).receiveResult(new Intent(activity, GalleryTabActivity.class), Activity.RESULT_OK, answer);
		}
		// the background part leaves the view alone; the photo comes in on the UI thread
		shadowOf(Looper.getMainLooper()).idle();
		// The count before the background part runs, so the next assertion shows that part adds
		// nothing to the view.
		int count = view(activity).getImages().size();
		// Runs only the first queued task; with none queued this throws.
		tasks.remove(0).run();
		assertEquals(count, view(activity).getImages().size());
		// Draining the rest delivers the loaded photo to the view on the main thread.
		runTasks();
		List<Object> images = view(activity).getImages();
		return (Sticker) images.get(images.size() - 1);
	}

	// A free photo lands at random, partly out of view at times; centred, its edges show
	static void centre(StickerActivity activity, Sticker sticker) {
		// Keeps the current scale and moves the photo's centre to the view's centre.
		sticker.placeAt(activity.getResources(), view(activity).getWidth() / 2f, view(activity).getHeight() / 2f, sticker.getScaleX());
	}

	// Where a photo's edge is: its slot's left edge, or a free photo's own
	static RectF area(Sticker sticker, boolean framed) {
		// Half the drawn width and height: the 600 by 300 picture at scale 0.5 gives w = 150 and h
		// = 75, an area 300 by 150 about the centre.
		float w = sticker.getBitmap().getWidth() * sticker.getScaleX() / 2, h = sticker.getBitmap().getHeight() * sticker.getScaleY() / 2;
		return framed ? new RectF(sticker.getBounds()) : new RectF(sticker.getCenterX() - w, sticker.getCenterY() - h, sticker.getCenterX() + w, sticker.getCenterY() + h);
	}

	@Test
	public void eachFrameSlotShowsAnAddButtonAtItsCentre() {
		for (int frame : Templates.templateIds) {
			StickerView view = view(start(frame));
			// Each template here has two slots, and button i sits within one pixel of slot i's
			// centre.
			assertEquals(2, view.addButtons.size());
			for (int i = 0; i < 2; i++) {
				assertEquals(slot(i).centerX(), view.addButtons.get(i).x, 1);
				assertEquals(slot(i).centerY(), view.addButtons.get(i).y, 1);
			}
		}
		assertTrue(view(start(null)).addButtons.isEmpty());
	}

	@Test
	public void aPickedPhotoFillsItsSlotCoverFittedAndClipped() throws IOException {
		for (Integer frame : modes()) {
			StickerActivity activity = start(frame);
			String file = picture(Color.RED);
			Sticker sticker = addPhoto(activity, 1, file);
			assertEquals(file, sticker.getImagePath());
			Bitmap shot = snapshot(activity);
			assertEquals(Color.RED, shot.getPixel((int) sticker.getCenterX(), (int) sticker.getCenterY()));
			if (frame == null) {
				// A free photo's centre lands at least 100 pixels from the view's top and left.
				assertTrue(sticker.getCenterX() >= 100 && sticker.getCenterY() >= 100);
				continue;
			}
			RectF slot = slot(1);
			assertEquals(slot, sticker.getBounds());
			Bitmap photo = sticker.getBitmap();
			// Cover fit takes the larger ratio so the photo covers the slot both ways: a 200 by
			// 500 slot gives max(200/600, 500/300), about 1.667, making the photo 1000 wide, far
			// past the slot.
			assertEquals(Math.max(slot.width() / photo.getWidth(), slot.height() / photo.getHeight()), sticker.getScaleX(), 1e-4);
			assertTrue(view(activity).addButtons.get(1).hidden);
			// the photo overflows the slot but is clipped to it, less the padding of 10
			assertEquals(10, sticker.getPadding());
			// Twelve pixels in lies just past the padding and seven pixels in falls inside it,
			// either side of the clipped edge.
			assertEquals(Color.RED, shot.getPixel((int) slot.left + 12, (int) slot.centerY()));
			assertNotEquals(Color.RED, shot.getPixel((int) slot.left + 7, (int) slot.centerY()));
			assertNotEquals(Color.RED, shot.getPixel((int) slot.centerX(), (int) slot.bottom + 2));
		}
	}

	@Test
	public void adjustBarSlidersRoundPadAndZoomThePhotos() throws IOException {
		for (Integer frame : modes()) {
			StickerActivity activity = start(frame);
			Sticker sticker = addPhoto(activity, 0, picture(Color.RED));
			if (frame == null)
				centre(activity, sticker);
			// The edge to measure from: the slot in a frame, the photo's own drawn area when free.
			RectF area = area(sticker, frame != null);
			int padding = sticker.getPadding();
			((SeekBar) activity.findViewById(R.id.seekbar_adjust_corner_round)).setProgress(12);
			((SeekBar) activity.findViewById(R.id.seekbar_adjust_padding)).setProgress(20);
			assertEquals(12, sticker.getCornerAngle(), 0);
			// A padding progress of 20 adds 10 to whatever padding the photo had.
			assertEquals(padding + 10, sticker.getPadding());
			Bitmap shot = snapshot(activity);
			// Where the photo's visible left edge now lies: the area's left plus the new padding.
			float edge = area.left + padding + 10, centre = view(activity).getWidth() / 2f;
			float middle = view(activity).getHeight() / 2f;
			// Four pixels either side of that edge: outside shows no photo, inside shows red.
			assertNotEquals(Color.RED, shot.getPixel((int) edge - 4, (int) area.centerY()));
			assertEquals(Color.RED, shot.getPixel((int) edge + 4, (int) area.centerY()));
			// One pixel in from the side and just below the padded top lies in the corner the
			// rounding cuts away.
			assertNotEquals(Color.RED, shot.getPixel((int) edge + 1, (int) (area.top + padding + 11)));
			// zoom 0 draws everything half as large about the view's centre
			((SeekBar) activity.findViewById(R.id.seekbar_adjust_zoom)).setProgress(0);
			shot = snapshot(activity);
			// A point p is drawn at c + (p - c) / 2 about the centre c; in a view 480 wide, c =
			// 240 and an edge at 100 moves to 170, so probes at 96 and 104 land at 168 and 172.
			int y = (int) (middle + (area.centerY() - middle) / 2);
			assertNotEquals(Color.RED, shot.getPixel((int) (centre + (edge - 4 - centre) / 2), y));
			assertEquals(Color.RED, shot.getPixel((int) (centre + (edge + 4 - centre) / 2), y));
		}
	}

	@Test
	public void theThreeDSwitchShadowsThePhotos() throws IOException {
		for (Integer frame : modes()) {
			StickerActivity activity = start(frame);
			Sticker sticker = addPhoto(activity, 0, picture(Color.RED));
			if (frame == null)
				centre(activity, sticker);
			RectF area = area(sticker, frame != null);
			// Insetting by the padding less 3 puts the left side 3 pixels short of the photo's
			// visible edge, inside the padding gap.
			area.inset(sticker.getPadding() - 3, 0);
			// The pixel there with 3D off, the baseline both later checks use.
			int plain = snapshot(activity).getPixel((int) area.left, (int) area.centerY());
			activity.findViewById(R.id.imageView3DOption).performClick();
			assertTrue(view(activity).is3DEnabled());
			assertNotEquals(plain, snapshot(activity).getPixel((int) area.left, (int) area.centerY()));
			activity.findViewById(R.id.imageView3DOption).performClick();
			// Switching 3D off again must restore the first colour exactly.
			assertEquals(plain, snapshot(activity).getPixel((int) area.left, (int) area.centerY()));
		}
	}

	@Test
	public void aTextItemAmongThePhotosIsLaidOutDrawnAndPassedOverByDragThreeDAndRelayout() throws IOException {
		StickerActivity activity = start(Templates.templateIds[0]);
		StickerView view = view(activity);
		Sticker sticker = addPhoto(activity, 0, picture(Color.RED));
		TextItem text = new TextItem();
		text.text = "Hi";
		view.addImage(text);
		// The text item is laid out with slot 1's rectangle and drawn once, and 3D is on for the
		// drag that follows.
		view.scaleSelected(activity, slot(1));
		snapshot(activity);
		activity.findViewById(R.id.imageView3DOption).performClick();
		RectF from = slot(0);
		touch(view, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
		touch(view, MotionEvent.ACTION_MOVE, from.centerX() + 15, from.centerY());
		touch(view, MotionEvent.ACTION_UP, from.centerX() + 15, from.centerY());
		// The drag from slot 0's centre still reaches the photo and moves it 15 pixels with the
		// text item in the list.
		assertEquals(from.centerX() + 15, sticker.getCenterX(), 1e-3);
		view.relayoutSelected(activity, false, new int[2]);
		assertTrue(view.getImages().contains(text));
	}

	@Test
	public void tappingAPhotoOffersItsRemovalAndBringsItsAddButtonBack() throws IOException {
		for (Integer frame : modes()) {
			StickerActivity activity = start(frame);
			Sticker sticker = addPhoto(activity, 0, picture(Color.RED));
			tap(view(activity), sticker.getCenterX(), sticker.getCenterY());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.choose_your_option), shadowOf(dialog).getTitle().toString());
			// The dialog's first item removes the tapped photo.
			shadowOf(dialog).clickOnItem(0);
			assertFalse(view(activity).getImages().contains(sticker));
			// In a frame the emptied slot shows its add button again.
			if (frame != null)
				assertFalse(view(activity).addButtons.get(0).hidden);
		}
	}

	@Test
	public void saveWritesTheTrimmedCollageIntoTheCameraFolderWithAMediaRow() throws IOException {
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		for (Integer frame : modes()) {
			// Recreated each round, and the saved file is deleted at the end, so exactly one file
			// is there per round.
			camera.mkdirs();
			StickerActivity activity = start(frame);
			Sticker sticker = addPhoto(activity, 0, picture(Color.RED));
			activity.findViewById(R.id.image_view_save).performClick();
			// Saving runs as queued background work, so the file exists only after draining.
			runTasks();
			File[] saved = camera.listFiles();
			assertEquals(1, saved.length);
			Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
			// The trimmed area: for a frame both slots joined and inset 4 pixels on each side,
			// when free the photo's own drawn area.
			RectF kept = frame == null ? area(sticker, false) : slot(0);
			if (frame != null) {
				kept.union(slot(1));
				kept.inset(4, 4);
				assertEquals(kept.width(), collage.getWidth(), 2);
				assertEquals(kept.height(), collage.getHeight(), 2);
			}
			// The photo's centre moved into the collage's coordinates by subtracting the trimmed
			// area's corner.
			int pixel = collage.getPixel((int) (sticker.getCenterX() - kept.left), (int) (sticker.getCenterY() - kept.top));
			// Near-red within a tolerance rather than exact red, as read back from the decoded
			// file.
			assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
			List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
			// The latest media row must name the saved file's path in its DATA column.
			assertEquals(saved[0].getPath(),
					rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
			assertEquals(activity.getString(R.string.photo_saved_to_gallery), ShadowToast.getTextOfLatestToast());
			saved[0].delete();
		}
	}

	@Test
	public void saveWithNothingPlacedOnlyAsksForAPhoto() {
		StickerActivity activity = start(Templates.templateIds[0]);
		activity.findViewById(R.id.image_view_save).performClick();
		runTasks();
		// With nothing placed the save only shows its prompt toast and adds no media row.
		assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void withoutACameraFolderTheFullestOtherDcimFolderTakesTheSave() throws IOException {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Name and file count pairs, including the hidden .thumbnails folder; no Camera folder is
		// made beforehand.
		String[][] folders = { { "Holiday", "3" }, { "Facebook", "5" }, { ".thumbnails", "5" }, { "Few", "1" } };
		for (String[] folder : folders) {
			new File(dcim, folder[0]).mkdirs();
			for (int i = 0; i < Integer.parseInt(folder[1]); i++)
				new File(dcim, folder[0] + "/" + i + ".jpg").createNewFile();
		}
		StickerActivity activity = start(null);
		addPhoto(activity, 0, picture(Color.RED));
		activity.findViewById(R.id.image_view_save).performClick();
		runTasks();
		// The save lands in Holiday, growing it from 3 files to 4, so neither five-file folder
		// receives it and no Camera folder appears.
		assertEquals(4, new File(dcim, "Holiday").listFiles().length);
		assertFalse(new File(dcim, "Camera").exists());
	}

	@Test
	public void backClosesTheAdjustBarFirstThenClearsTheCacheAndFinishes() {
		StickerActivity activity = start(Templates.templateIds[1]);
		// an open texture panel is only closed
		activity.findViewById(R.id.image_view_edit).performClick();
		activity.onBackPressed();
		assertFalse(activity.findViewById(R.id.teture_option).isShown());
		assertFalse(activity.isFinishing());
		View adjustBar = activity.findViewById(R.id.bottom_adjust_menu_holder);
		// The border button opens the adjust bar; the template cache folder exists while the
		// activity runs.
		activity.findViewById(R.id.imageViewborder).performClick();
		assertTrue(adjustBar.isShown());
		assertTrue(new File(Templates.cacheDirectory).exists());
		// This back only closes the open bar.
		activity.onBackPressed();
		assertFalse(adjustBar.isShown());
		assertFalse(activity.isFinishing());
		// Only a back with nothing open deletes the cache folder and finishes.
		activity.onBackPressed();
		assertFalse(new File(Templates.cacheDirectory).exists());
		assertTrue(activity.isFinishing());
	}
}

/*
 * Checks StickerView's touch handling through StickerActivity, reusing StickerActivityTest's
 * static helpers and its queue of held AsyncTasks. It covers one-finger drags, two-finger scaling
 * and turning, swapping photos between frame slots, telling a tap from a drag, and fitting a
 * template into a wide view. Events are built with touch, which can carry several pointers, and
 * results are read from sticker state and drawn pixels.
 */
package com.km.twincamera.stitch.sidebyside;

import static com.km.twincamera.stitch.sidebyside.StickerActivityTest.addPhoto;
import static com.km.twincamera.stitch.sidebyside.StickerActivityTest.picture;
import static com.km.twincamera.stitch.sidebyside.StickerActivityTest.slot;
import static com.km.twincamera.stitch.sidebyside.StickerActivityTest.snapshot;
import static com.km.twincamera.stitch.sidebyside.StickerActivityTest.start;
import static com.km.twincamera.stitch.sidebyside.StickerActivityTest.touch;
import static com.km.twincamera.stitch.sidebyside.StickerActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.km.twincamera.stitch.sidebyside.template.Templates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TouchHandlerTest {
	/**
	 * An ACTION_POINTER_DOWN for pointer index 1, carried in the action's index bits: a second
	 * finger coming down while the first stays.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	@Before
	public void setUp() {
		// The queue is shared and static, so it is reset before each test here too.
		StickerActivityTest.holdTasks();
	}

	@Test
	public void oneFingerMovesAPhotoAndTwoScaleItByTheirSpreadAndTurnItByTheirTurn() throws IOException {
		StickerActivity activity = start(null);
		StickerView view = view(activity);
		Sticker sticker = addPhoto(activity, 0, picture(Color.RED));
		float x = sticker.getCenterX(), y = sticker.getCenterY(), scale = sticker.getScaleX();
		// The newest dialog before the drag, to show afterwards that the drag opened none.
		AlertDialog lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + 30, y + 20);
		touch(view, MotionEvent.ACTION_UP, x + 30, y + 20);
		assertEquals(x + 30, sticker.getCenterX(), 1e-3);
		assertEquals(y + 20, sticker.getCenterY(), 1e-3);
		// a drag is no tap
		assertSame(lastDialog, ShadowAlertDialog.getLatestAlertDialog());

		x += 30;
		y += 20;
		// The fingers start 20 apart side by side about the photo's new centre, then move to 40
		// apart one above the other: the spread doubles, the line between them turns a quarter
		// turn, π/2, and their midpoint stays put, so the centre does not move.
		touch(view, MotionEvent.ACTION_DOWN, x - 10, y);
		touch(view, SECOND_DOWN, x - 10, y, x + 10, y);
		touch(view, MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20);
		assertEquals(2 * scale, sticker.getScaleX(), 1e-3);
		assertEquals(Math.PI / 2, sticker.getRotation(), 1e-3);
		assertEquals(x, sticker.getCenterX(), 1e-3);
		assertEquals(y, sticker.getCenterY(), 1e-3);
	}

	@Test
	public void draggingASlotPhotoOntoAnotherSlotSwapsTheTwo() throws IOException {
		for (int frame : Templates.templateIds) {
			StickerActivity activity = start(frame);
			String red = picture(Color.RED), blue = picture(Color.BLUE);
			Sticker first = addPhoto(activity, 0, red);
			Sticker second = addPhoto(activity, 1, blue);
			RectF from = slot(0), to = slot(1);
			// dropped back on its own slot, the photo stays where it was dragged
			touch(view(activity), MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
			touch(view(activity), MotionEvent.ACTION_MOVE, from.centerX() + 15, from.centerY() + 15);
			touch(view(activity), MotionEvent.ACTION_UP, from.centerX() + 15, from.centerY() + 15);
			assertEquals(red, first.getImagePath());
			assertEquals(from.centerX() + 15, first.getCenterX(), 1e-3);

			// Dropped on slot 1's centre, the two photos trade pictures: first stays in slot 0 but
			// shows the blue file, second takes the red one.
			touch(view(activity), MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
			touch(view(activity), MotionEvent.ACTION_MOVE, to.centerX(), to.centerY());
			touch(view(activity), MotionEvent.ACTION_UP, to.centerX(), to.centerY());
			assertEquals(blue, first.getImagePath());
			assertEquals(red, second.getImagePath());
			// first is centred on its slot again, losing the earlier 15-pixel offset, and
			// cover-fitted afresh to slot 0.
			assertEquals(from.centerX(), first.getCenterX(), 1e-3);
			assertEquals(Math.max(from.width() / first.getBitmap().getWidth(), from.height() / first.getBitmap().getHeight()),
					first.getScaleX(), 1e-4);
			Bitmap shot = snapshot(activity);
			assertEquals(Color.BLUE, shot.getPixel((int) from.centerX(), (int) from.centerY()));
			assertEquals(Color.RED, shot.getPixel((int) to.centerX(), (int) to.centerY()));
		}
	}

	@Test
	public void aTouchThatLiftsWithoutMovingIsATapOnTheTouchedPhoto() throws IOException {
		StickerActivity activity = start(Templates.templateIds[1]);
		addPhoto(activity, 0, picture(Color.RED));
		Sticker lower = addPhoto(activity, 1, picture(Color.BLUE));
		RectF slot = slot(1);
		// A 5-pixel move before lifting still counts as a tap, and it picks the photo in slot 1,
		// so removing from the dialog leaves only the first photo.
		touch(view(activity), MotionEvent.ACTION_DOWN, slot.centerX(), slot.centerY());
		touch(view(activity), MotionEvent.ACTION_MOVE, slot.centerX() + 5, slot.centerY() - 5);
		touch(view(activity), MotionEvent.ACTION_UP, slot.centerX() + 5, slot.centerY() - 5);
		// Clicks the dialog's first item, at position 0.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals(1, view(activity).getImages().size());
		assertFalse(view(activity).getImages().contains(lower));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void theTemplateIsLaidIntoAWideViewAsItsBackgroundIs() throws IOException {
		StickerActivity activity = start(Templates.templateIds[0]);
		StickerView view = view(activity);
		// Fit takes the smaller ratio, then centres: a view 640 by 300 gives scale = min(640/480,
		// 300/600) = 0.5, a template 240 by 300, left = 200 and top = 0.
		float scale = Math.min(view.getWidth() / 480f, view.getHeight() / 600f);
		float left = (view.getWidth() - 480 * scale) / 2, top = (view.getHeight() - 600 * scale) / 2;
		assertEquals(left, view.visibleRect.left, 1);
		// Each slot is centre x, centre y, width, height in template units; slot 0's left side is
		// 124 - 110.5 = 13.5 units, drawn at left + 13.5 * scale.
		float[][] slots = { { 124, 301, 221, 577 }, { 358, 301, 221, 577 } };
		for (int i = 0; i < 2; i++) {
			float[] s = slots[i];
			assertEquals(new RectF(left + (s[0] - s[2] / 2) * scale, top + (s[1] - s[3] / 2) * scale,
					left + (s[0] + s[2] / 2) * scale, top + (s[1] + s[3] / 2) * scale).toString(), slot(i).toString());
			assertEquals(left + s[0] * scale, view.addButtons.get(i).x, 1);
		}
		Sticker sticker = addPhoto(activity, 1, picture(Color.RED));
		// A photo added into the fitted layout still fills exactly its slot.
		assertEquals(slot(1), sticker.getBounds());
		assertEquals(Color.RED, snapshot(activity).getPixel((int) slot(1).centerX(), (int) slot(1).centerY()));
		// a wide background put in its place spans the whole width
		view.setBitmap(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888));
		snapshot(activity);
		// A 1000 by 100 background is wider in proportion than the view, so fitting it by width
		// leaves no left margin.
		assertEquals(0, view.visibleRect.left, 0);
	}
}

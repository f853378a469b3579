package com.km.twincamera.stitch.sidebyside;

import android.view.MotionEvent;

/**
 * Turns touch events into moves, pinches and taps on the item under the first finger. One finger
 * moves the item; two fingers also scale it by their spread and turn it by their turn. A touch
 * that lifts without moving more than TAP_SLOP is a tap.
 */
public class TouchHandler {
	private static final float TAP_SLOP = 10;
	
	private TouchTarget target;
	private Object selected;
	private boolean moved;
	// The touch points and the item's transform when the current set of fingers went down
	private TouchState anchor = new TouchState();
	private TransformListener start = new TransformListener();
	private TransformListener current = new TransformListener();
	private TouchState state = new TouchState();
	
	public TouchHandler(TouchTarget target) {
		this.target = target;
	}
	
	/**
	 * Midpoint x, midpoint y, spread and angle of the first two points; one point gives itself,
	 * spread 0 and angle 0.
	 */
	private static float[] measure(TouchState s) {
		// Index 0 for one finger and 1 for two or more; a third finger and beyond are ignored.
		int last = Math.min(s.getPointCount(), 2) - 1;
		float dx = s.getXs()[last] - s.getXs()[0];
		float dy = s.getYs()[last] - s.getYs()[0];
		// Points (0, 0) and (30, 40) give midpoint (15, 20), spread 50 and an angle of about 0.93
		// rad.
		return new float[] { s.getXs()[0] + dx / 2, s.getYs()[0] + dy / 2, (float) Math.hypot(dx, dy), (float) Math.atan2(dy, dx) };
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		state.set(event);
		if (action == MotionEvent.ACTION_DOWN) {
			// The item is chosen on the first finger only and kept for the whole gesture.
			selected = target.hitTest(state);
			moved = false;
		}
		// Each change in the number of fingers starts the gesture anew from where the item is.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_POINTER_UP) {
			anchor.set(state);
			// Any later finger going down or up rules out a tap for the rest of the gesture.
			moved |= action != MotionEvent.ACTION_DOWN;
			if (selected != null)
				target.fillTransform(selected, start);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float[] now = measure(state);
			float[] then = measure(anchor);
			// Only the midpoint's travel counts; up to 10 px of drift still ends as a tap.
			moved |= Math.hypot(now[0] - then[0], now[1] - then[1]) > TAP_SLOP;
			if (selected != null) {
				// One finger has spread 0, so the factor stays 1 and there is no division by zero.
				// A spread going from 100 to 150 gives 1.5.
				float factor = then[2] > 0 ? now[2] / then[2] : 1;
				float scale = start.scaleApplies ? factor : 1;
				float scaleXY = start.scaleXYApplies ? factor : 1;
				float turn = start.angleApplies ? now[3] - then[3] : 0;
				current.set(start.getX() + now[0] - then[0], start.getY() + now[1] - then[1], start.scaleApplies,
						start.getScale() * scale, start.scaleXYApplies, start.getScaleX() * scaleXY,
						start.getScaleY() * scaleXY, start.angleApplies, start.getAngle() + turn);
				target.applyTransform(selected, current, state);
			}
		}
		// Called on every event, with a null item when nothing was hit.
		target.updateState(selected, state);
		// A tap is reported even when nothing was hit, with a null item.
		if (action == MotionEvent.ACTION_UP && !moved)
			target.notifyTap(selected, state);
		return true;
	}
	
	/**
	 * The view whose items are touched.
	 */
	public interface TouchTarget {
		Object hitTest(TouchState state);
		
		void updateState(Object item, TouchState state);
		
		void fillTransform(Object item, TransformListener listener);
		
		boolean applyTransform(Object item, TransformListener listener, TouchState state);
		
		void notifyTap(Object item, TouchState state);
	}
	
	/**
	 * The touch points of one event: positions, pressures, and whether a finger is down.
	 */
	public static class TouchState {
		private float[] xs = new float[0];
		private float[] ys = new float[0];
		private float[] pressures = new float[0];
		private int pointCount;
		private boolean down;
		
		public void set(TouchState other) {
			// Copies the arrays so the anchor keeps its own points.
			xs = other.xs.clone();
			ys = other.ys.clone();
			pressures = other.pressures.clone();
			pointCount = other.pointCount;
			down = other.down;
		}
		
		// A pointer that is lifting is left out.
		private void set(MotionEvent event) {
			int action = event.getActionMasked();
			int lifting = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			// Arrays are sized to every pointer, so when one is lifting the last slot stays
			// unused. Read pointCount, not the array length.
			xs = new float[event.getPointerCount()];
			ys = new float[event.getPointerCount()];
			pressures = new float[event.getPointerCount()];
			pointCount = 0;
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (i != lifting) {
					xs[pointCount] = event.getX(i);
					ys[pointCount] = event.getY(i);
					pressures[pointCount++] = event.getPressure(i);
				}
			}
			// After UP or CANCEL the last points are kept, but the state is no longer down.
			down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}
		
		public boolean isDown() {
			return down;
		}
		public float getX() {
			return xs[0];
		}
		public float getY() {
			return ys[0];
		}
		public float[] getXs() {
			return xs;
		}
		public float[] getYs() {
			return ys;
		}
		public float[] getPressures() {
			return pressures;
		}
		public int getPointCount() {
			return pointCount;
		}
	}
}

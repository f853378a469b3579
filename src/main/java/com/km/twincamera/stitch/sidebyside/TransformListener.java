package com.km.twincamera.stitch.sidebyside;

/**
 * A position, scale(s) and angle (radians) passed between the touch handler and the items. The
 * flags say whether the uniform scale, the separate x/y scales and the angle may be changed by a
 * gesture.
 */
public class TransformListener {
	private float x;
	private float y;
	private float scale;
	private float scaleX;
	private float scaleY;
	private float angle;
	/**
	 * Package-private so that TouchHandler reads the flags directly.
	 */
	boolean scaleApplies;
	boolean scaleXYApplies;
	boolean angleApplies;
	
	/**
	 * Each flag comes just before the value it governs, and values are stored whether or not their
	 * flag is set.
	 */
	public void set(float x, float y, boolean scaleApplies, float scale, boolean scaleXYApplies, float scaleX,
			float scaleY, boolean angleApplies, float angle) {
		this.x = x;
		this.y = y;
		this.scaleApplies = scaleApplies;
		this.scale = scale;
		this.scaleXYApplies = scaleXYApplies;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angleApplies = angleApplies;
		this.angle = angle;
	}
	public float getX() {
		return x;
	}
	public float getY() {
		return y;
	}
	public float getScale() {
		return scale;
	}
	public float getScaleX() {
		return scaleX;
	}
	public float getScaleY() {
		return scaleY;
	}
	public float getAngle() {
		return angle;
	}
}

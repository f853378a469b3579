package com.km.twincamera.stitch.sidebyside;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

/**
 * A button that adds a photo to a frame slot, drawn centred on (x, y). index is its 1-based
 * number among count buttons.
 */
public class AddButton {
	public float x;
	public float y;
	public int index;
	public int count;
	public boolean hidden;
	private Bitmap image;
	// The outline of the slot the button is in
	private Path path;
	
	public AddButton(Bitmap image, float x, float y) {
		this.image = image;
		this.x = x;
		this.y = y;
	}
	
	public void setPath(Path path) {
		this.path = path;
	}
	public Path getPath() {
		return path;
	}
	
	public void draw(Canvas canvas) {
		// Half the image comes off each side so that (x, y) lands on its centre.
		canvas.drawBitmap(image, x - image.getWidth() / 2f, y - image.getHeight() / 2f, null);
	}
	
	/**
	 * Check if the point is on the button's image
	 */
	public boolean contains(float x, float y) {
		// Only the image's rectangle is tested, edges included; the slot path plays no part.
		return Math.abs(x - this.x) <= image.getWidth() / 2f && Math.abs(y - this.y) <= image.getHeight() / 2f;
	}
}

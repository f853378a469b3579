/*
 * Holds one photo placed on a canvas with its center, scale, rotation and the axis-aligned bounds
 * that draw and hit tests use. relayout records the screen size and an offset, then sends a chosen
 * center and scale through tryPlace, which refuses bounds lying wholly outside a 100-pixel inset
 * of the screen and otherwise stores them. containsTouch sends gesture values through the same
 * tryPlace, and draw renders the bitmap rotated about the middle of its bounds.
 */
package com.km.twincamera.stitch.sidebyside;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class PhotoItem {
	// Coordinates of the center of the sticker
	private float centerX;
	private float centerY;
	
	// Scale and rotation of the photo
	private float scaleX;
	private float scaleY;
	private float rotation;
	
	//State variables
	public boolean needsPlacement;
	private boolean locked;
	
	private float boundLeft;
	
	private float boundRight;
	
	private float boundTop;
	
	private float boundBottom;
	
	// The image we are stickering.
	private Bitmap bitmap;
	/**
	 * Top-left corner for the first placement as {x, y}; set by relayout and read by tryPlace
	 * while needsPlacement is true.
	 */
	int[]offset;
	private int screenHeight;
	
	private int screenWidth;
	// Bit 2 set: use the separate x/y scales of the listener, otherwise its uniform scale
	private int scaleMode = 1;
	
	
	/** Is the border visible? */
	private boolean borderVisible;
	/** The thickness of sticker border. */
	private int borderWidth = 12;

	/** The transparency of sticker. */
	private int alpha = 255;

	/** The colour of sticker border. */
	private int borderColor = Color.WHITE;

	/** The paint used to draw the bitmap */
	private Paint paint = new Paint();

	/** The border style to be default. */
	private int borderStyle = 0;

	private int bitmapWidth;
	private int bitmapHeight;
	
	
	public PhotoItem(Bitmap bitmap,Resources mResources){
		this.bitmap = bitmap;
		this.needsPlacement = true;
		updateScreenSize(mResources);
		 
	}
	
	/**
	 * Orients the display size to the current configuration: metrics of 1080 by 1920 in landscape
	 * give screenWidth 1920 and screenHeight 1080.
	 */
	private void updateScreenSize(Resources resources){
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels,metrics.heightPixels):Math.min(metrics.widthPixels,metrics.heightPixels);
		screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels,metrics.heightPixels):Math.max(metrics.widthPixels,metrics.heightPixels);
			
	}
	
	private boolean tryPlace(float x,float y,float scaleX,float scaleY,float rot){
		float w = bitmapWidth/2 * scaleX;
		float h = bitmapHeight/2 * scaleY;
		float bl = x - w;
		float bt = y - h;
		float br = x + w;
		float bb = y + h;
		//Check placement bounds
		if(bl > screenWidth - 100 || br < 100 || bt > screenHeight-100 || bb < 100)
			return false;
		// Reached only when part of the proposed bounds lies inside the screen inset by 100
		// pixels; with screenWidth 1080, a left edge of 990 is refused and nothing changes.
		this.centerX = x;
		this.centerY = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rot;
		this.boundLeft = bl;
		this.boundTop = bt;
		this.boundRight = br;
		this.boundBottom = bb;
		// The first placement discards the proposed center and scale: bounds become the offset
		// plus the bitmap's own size, the center their midpoint, and scale 1, while rotation keeps
		// the passed value.
		if(this.needsPlacement){
			this.boundRight = this.bitmap.getWidth();
			this.boundBottom = this.bitmap.getHeight();
			this.boundLeft = offset[0];
			this.boundTop = offset[1];
			this.boundRight = boundLeft+boundRight;
			this.boundBottom = boundTop+boundBottom;
			this.centerX=boundLeft+(boundRight-boundLeft)/2;
			this.centerY=boundTop+(boundBottom-boundTop)/2;
			this.scaleX=1.0f;
			this.scaleY=1.0f;
		}
		
		// Cleared only on success, so a refused first attempt keeps the offset placement pending.
		this.needsPlacement = false;
		
		return true;
	}
	public float getCenterX(){
		return centerX;
	}
	public float getCenterY(){
		return centerY;
	}
	public float getScaleX(){
		return scaleX;
	}
	public float getScaleY(){
		return scaleY;
	}
	public float getRotation(){
		return rotation;
	}
	
	/**
	 * Must run before containsTouch or draw are relied on, because it sets offset and the cached
	 * bitmap size that tryPlace reads.
	 */
	public void relayout(Resources res,int[] offset){
		updateScreenSize(res);
		this.offset=offset;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		float centerX=0;
		float centerY=0;
		float scalex=0;
		float scaley=0;
		if(needsPlacement){
				// Random center inside the inset and a uniform scale of ratio * r * 0.3 + 0.2,
				// where ratio is the larger screen side over the larger bitmap side and r is in
				// [0, 1); 1920 over 960 gives 0.2 to 0.8. A center inside the inset always passes
				// tryPlace's check.
				centerX = (float) (Math.random() * (screenWidth - 200)) +100;
				centerY = (float) (Math.random()* (screenHeight - 200)) +100;
				scalex = scaley = (float) ((float)Math.max(screenWidth,screenHeight)/Math.max(bitmapWidth, bitmapHeight)*Math.random()*0.3+0.2);
		}else{
			centerX=this.centerX;
			centerY=this.centerY;
			scalex=this.scaleX;
			scaley=this.scaleY;
			// Pulls the center back to the 100-pixel inset when the last bounds lie wholly off one
			// side, such as after moving to a smaller screen; scale is kept.
			if(boundRight < 100){
				centerX = 100;
			}else if(boundLeft > screenWidth - 100)
				centerX= screenWidth - 100;
			if(boundBottom < 100){
				centerY = 100;
			}else if(boundTop > screenHeight - 100)
				centerY = screenHeight - 100;
		}
		tryPlace(centerX,centerY,scalex,scaley,0.0f);
		
	}
	public void draw(Canvas canvas){
		float cx,cy;
		paint.setAlpha(alpha);
		canvas.save();
		cx = (this.boundRight + this.boundLeft)/2;
		cy = (this.boundBottom + this.boundTop)/2;
		
		
	  	if(bitmap == null){
	  		canvas.setBitmap(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
	  		return;
	  	}
		Rect dst = new Rect(( int ) this.boundLeft, ( int ) this.boundTop, ( int ) this.boundRight,
				      ( int ) this.boundBottom);
		canvas.translate(cx, cy);
		// Rotation is stored in radians and converted to degrees, turning about the middle of the
		// bounds.
		canvas.rotate(rotation*180/(float) Math.PI);
		canvas.translate(-cx, -cy);
		
		// Draw the border
		if(isBorderVisible()){
			Paint p = new Paint();
			p.setColor(borderColor);
			p.setAlpha(alpha);
			Path path = new Path();
		 
			switch(borderStyle){
			case 0:
				// Style 0 fills a rectangle borderWidth pixels larger on each side before the
				// bitmap is drawn, so only a frame shows around it.
				Rect borderRect = new Rect(( int ) this.boundLeft - borderWidth, ( int ) this.boundTop - borderWidth,
						( int ) this.boundRight + borderWidth, ( int ) this.boundBottom + borderWidth);

		        // Draw the border with the preferred painter.
		        canvas.drawRect(borderRect, p);
				break;
			default:
				break;
			}
			
			if(borderStyle != 0)
				canvas.drawPath(path, p);
			
		}
		
		
		canvas.drawBitmap(bitmap,null,dst,paint);
		canvas.restore();
		}
	/**
	 * Check if the touch point is inside the Sticker item
	 * */
	public boolean containsPoint(float x, float y){
		if(x>= this.boundLeft && x <= this.boundRight && y >= this.boundTop && y <= this.boundBottom)
			return true;
		return false;
	}

	/**
	 * Check if the Sticker item can be pasted to canvas.
	 * */
	public boolean containsTouch(TransformListener listener){
		// With scaleMode 1, bit 2 is clear and the listener's uniform scale goes to both axes; the
		// result tells whether the new placement was accepted.
		return tryPlace(listener.getX(), listener.getY(),(scaleMode & 2) != 0 ? listener.getScaleX() : listener.getScale(),(scaleMode & 2) != 0 ? listener.getScaleY() : listener.getScale(),listener.getAngle());
	}
	
	/**
	 * Returns whether the sticker border is visible.
	 */
	public boolean isBorderVisible() {
		return borderVisible;
	}
	public boolean isLocked() {
		return locked;
	}
}

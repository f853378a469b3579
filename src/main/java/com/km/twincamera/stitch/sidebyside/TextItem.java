/*
 * Holds one line of text placed on a canvas with a center, scale, rotation and axis-aligned bounds
 * used for drawing and hit tests. relayout takes a target rectangle and passes it through
 * tryPlaceBounds, which also sets the paint's size, colour and typeface; containsTouch passes
 * gesture values through tryPlace, which sets the size only. Both refuse bounds lying wholly
 * outside a 100-pixel inset of the screen, and both take the right edge from the measured text
 * width rather than the stored width.
 */
package com.km.twincamera.stitch.sidebyside;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class TextItem {
	// Coordinates of the center of the sticker
	private float centerX;
	private float centerY;
	
	// Scale and rotation of the text
	private float scaleX;
	private float scaleY;
	private float rotation;
	
	//State variables
	private boolean locked;
	
	private float boundLeft;
	
	private float boundRight;
	
	private float boundTop;
	
	private float boundBottom;
	
	// The paint used to draw the text.
	private Paint textPaint = new Paint();
	public String text;
	private int screenHeight;
	private int screenWidth;
	// Bit 2 set: use the separate x/y scales of the listener, otherwise its uniform scale
	private int scaleMode;
	
	
	/**
	 * Size of the area given to the last relayout; tryPlace halves them to build bounds around a
	 * center.
	 */
	private int width;
	private int height;
	
	private String fontName;
	private float textSize;
	private Context context;
	private boolean firstLayout = true;
	public int textColor;
	
	private void updateScreenSize(Resources resources){
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels,metrics.heightPixels):Math.min(metrics.widthPixels,metrics.heightPixels);
		screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels,metrics.heightPixels):Math.max(metrics.widthPixels,metrics.heightPixels);
			
	}
	
	private boolean tryPlace(float x,float y,float scaleX,float scaleY,float rot){
		float w = width/2 * scaleX;
		float h = height/2 * scaleY;
		float bl = x - w;
		float bt = y - h;
		float br = x + w;
		float bb = y + h;
		//Check placement bounds
		if(bl > screenWidth - 100 || br < 100 || bt > screenHeight-100 || bb < 100)
			return false;
		this.centerX = x;
		this.centerY = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rot;
		this.boundLeft = bl;
		this.boundTop = bt;
		// Text size scales by scaleX, falling back to scaleY when scaleX is 0 and to 1 when both
		// are 0: textSize 40 with scales 0 and 1.5 gives 60.
		this.getTextPaint().setTextSize(textSize * (scaleX ==0?(scaleY ==0 ?1:scaleY) : scaleX));
		this.boundRight = this.boundLeft + getTextPaint().measureText(text);
		this.boundBottom = bb;
		
		
		return true;
	}
	private boolean tryPlaceBounds(float x,float y,float scaleX,float scaleY,float rot,float left, float right, float top,float bottom){
		float w = width/2 * scaleX;
		float h = height/2 * scaleY;
		// All-zero bounds mean none were given, so they are built around the center; relayout
		// always passes its area, so there the bounds come from the rectangle.
		if(left==0 && right==0 && top==0 && bottom ==0){
			left = x - w;
			top = y - h;
			right = x + w;
			bottom = y + h;
		}
		//Check placement bounds
		if(left > screenWidth - 100 || right < 100 || top > screenHeight-100 || bottom < 100)
			return false;
		this.centerX = x;
		this.centerY = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rot;
		this.boundLeft = left;
		this.boundTop = top;
		this.getTextPaint().setTextSize(textSize * (scaleX ==0?(scaleY ==0 ?1:scaleY) : scaleX));
		this.boundRight = this.boundLeft + getTextPaint().measureText(text);
		this.boundBottom = bottom;
		getTextPaint().setColor(textColor);
		// Colour and typeface are applied only on this path, so a later tryPlace keeps whatever
		// these set.
		getTextPaint().setTypeface(FontUtils.getTypeface( context, getFontName()));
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
	
	public void relayout(Resources res,RectF area){
		updateScreenSize(res);
		
		float centerX=area.centerX();
		float centerY=area.centerY();
		width = (int)area.width();
		height = (int)area.height();
		// The first layout uses the area's center as is; later ones pull the center back to the
		// inset when the previous bounds lay wholly off one side, though the bounds themselves
		// still come from the area.
		if(firstLayout){
			firstLayout=false;
		}
			else{
			
			if(boundRight < 100){
				centerX = 100;
			}else if(boundLeft > screenWidth - 100)
				centerX= screenWidth - 100;
			if(boundBottom < 100){
				centerY = 100;
			}else if(boundTop > screenHeight - 100)
				centerY = screenHeight - 100;
		}
		// Zero scales make the text size equal textSize, and rotation resets to zero.
		tryPlaceBounds(centerX,centerY,0,0,0.0f,area.left, area.right, area.top, area.bottom);
		
	}
	public void draw(Canvas canvas){
		float cx,cy;
		canvas.save();
		cx = (this.boundRight + this.boundLeft)/2;
		cy = (this.boundBottom + this.boundTop)/2;
		
		
		getTextPaint().setColor(textColor);
		// The right edge is recomputed from the current paint on each draw, so hit tests follow
		// text changes once drawn.
		this.boundRight = this.boundLeft + getTextPaint().measureText(text);
		
		 
		canvas.translate(cx, cy);
		canvas.rotate(rotation*180/(float) Math.PI);
		canvas.translate(-cx, -cy);
        // Text is drawn with its baseline on the bottom bound, so descenders extend below it.
        canvas.drawText(text, boundLeft,boundBottom, getTextPaint());
		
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
		// scaleMode defaults to 0, so the uniform scale is used for both axes.
		return tryPlace(listener.getX(), listener.getY(),(scaleMode & 2) != 0 ? listener.getScaleX() : listener.getScale(),(scaleMode & 2) != 0 ? listener.getScaleY() : listener.getScale(),listener.getAngle());
	}
	
	public Paint getTextPaint() {
		return textPaint;
	}
	public boolean isLocked() {
		return locked;
	}
	public String getFontName() {
		
		return fontName;
	}
}

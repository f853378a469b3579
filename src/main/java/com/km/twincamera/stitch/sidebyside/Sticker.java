package com.km.twincamera.stitch.sidebyside;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.twincamera.stitch.R;

/**
 * A photo in a frame slot, or placed freely in a free collage. It is drawn about its centre,
 * clipped to its slot path less the padding, with the corners rounded.
 */
public class Sticker {
	// Coordinates of the center of the sticker
	private float centerX;
	private float centerY;
	
	// Scale and rotation (radians) of the photo
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float rotation;
	
	//State variables
	public boolean fitToBounds;
	private boolean locked;
	private boolean editable;
	private boolean visible;
	
	// The slot rectangle the photo covers, in view pixels; empty for a free-collage photo
	private RectF bounds = new RectF();
	// The slot path the photo is clipped to; empty for a free-collage photo
	private Path path = new Path();
	private String imagePath;
	private int padding;
	// Corner rounding radius of the clip, in pixels
	private float cornerAngle;
	private boolean threeD;
	
	// The image we are stickering.
	private Bitmap bitmap;
	private int screenHeight;
	
	private int screenWidth;
	
	/** The paint used to draw the bitmap */
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	
	/** The paint of the 3D shadow around the clip */
	private Paint shadowPaint = new Paint();
	
	
	public Sticker(Bitmap bitmap,Resources mResources){
		this.bitmap = bitmap;
		updateScreenSize(mResources);
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setMaskFilter(new BlurMaskFilter(mResources.getDimensionPixelSize(R.dimen.dimen_3d_effect_size), BlurMaskFilter.Blur.NORMAL));
	}
	
	private void updateScreenSize(Resources resources){
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Width is the longer side in landscape and the shorter in portrait, whatever order
		// DisplayMetrics gives them in. Metrics of 1080x1920 in landscape give 1920 by 1080.
		screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels,metrics.heightPixels):Math.min(metrics.widthPixels,metrics.heightPixels);
		screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels,metrics.heightPixels):Math.max(metrics.widthPixels,metrics.heightPixels);
	}
	
	/**
	 * Refuses a place that would leave the photo within 100 px of the screen's edges or beyond, as
	 * PhotoItem does.
	 */
	private boolean tryPlace(float x,float y,float scaleX,float scaleY,float rot){
		float w = bitmap.getWidth()/2f * scaleX;
		float h = bitmap.getHeight()/2f * scaleY;
		// Rotation is ignored, and w and h are half-sizes. With screenWidth 1080 and w 200, a
		// centre x of 1181 puts the left edge at 981, past 980, so it is refused.
		if(x - w > screenWidth - 100 || x + w < 100 || y - h > screenHeight-100 || y + h < 100)
			return false;
		// Fields change only after every check passes, so a refused place keeps the old transform
		// whole.
		this.centerX = x;
		this.centerY = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.rotation = rot;
		return true;
	}
	
	// The unrotated rectangle the scaled bitmap covers
	private RectF getDrawRect(){
		float w = bitmap.getWidth()/2f * scaleX;
		float h = bitmap.getHeight()/2f * scaleY;
		return new RectF(centerX - w, centerY - h, centerX + w, centerY + h);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public RectF getBounds() {
		return bounds;
	}
	public void setBounds(RectF bounds) {
		this.bounds = bounds;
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
	public void setScaleX(float scaleX){
		this.scaleX = scaleX;
	}
	public float getScaleY(){
		return scaleY;
	}
	public void setScaleY(float scaleY){
		this.scaleY = scaleY;
	}
	public float getRotation(){
		return rotation;
	}
	
	/**
	 * Centres the photo on (cx, cy) at the given scale, unrotated.
	 */
	public void placeAt(Resources res,float cx,float cy,float scale){
		// Refreshes the screen size so that later drag checks use the current orientation.
		updateScreenSize(res);
		this.centerX = cx;
		this.centerY = cy;
		this.scaleX = scale;
		this.scaleY = scale;
		this.rotation = 0;
	}
	
	/**
	 * Makes rect the slot bounds and covers it, keeping aspect ratio: the width scale unless it
	 * leaves the height short, as StickerView.fitSticker does.
	 */
	public void fitToRect(Resources res,RectF rect){
		// A copy, so later changes to the caller's rect do not move the bounds.
		bounds = new RectF(rect);
		// Cover, not fit: a 400x100 bitmap in a 300x200 rect gets 0.75 first. That leaves a height
		// of 75, too short, so 2 is used, and the width of 800 overflows and is clipped in draw.
		float scale = rect.width() / bitmap.getWidth();
		if(scale * bitmap.getHeight() < rect.height())
			scale = rect.height() / bitmap.getHeight();
		placeAt(res, rect.centerX(), rect.centerY(), scale);
	}
	
	/**
	 * Places a free-collage photo as PhotoItem.relayout does: a random centre at least 100 px inside
	 * the screen, and a random scale from the ratio of the longer screen side to the longer bitmap
	 * side.
	 */
	public void reload(Resources res){
		updateScreenSize(res);
		// On a 1080-wide screen x runs from 100 up to, but not including, 980.
		float x = (float) (Math.random() * (screenWidth - 200)) +100;
		float y = (float) (Math.random()* (screenHeight - 200)) +100;
		// Only the random part is multiplied by the ratio. With a longer screen side of 1920 and a
		// bitmap of 3840, the ratio is 0.5 and the scale falls in [0.2, 0.35).
		float scale = (float) ((float)Math.max(screenWidth,screenHeight)/Math.max(bitmap.getWidth(), bitmap.getHeight())*Math.random()*0.3+0.2);
		placeAt(res, x, y, scale);
	}
	
	/**
	 * A slot photo is hit inside its slot; a free photo inside its unrotated rectangle.
	 */
	public boolean contains(float x, float y){
		RectF area = getDrawRect();
		// The path's bounding box replaces the photo rectangle, so a slot photo is hit across its
		// whole slot however it is scaled, turned or padded.
		if(!path.isEmpty())
			path.computeBounds(area, true);
		return area.contains(x, y);
	}
	
	/**
	 * Moves, scales (by the uniform scale) and rotates the photo; returns false, leaving it where it
	 * was, when the place is refused.
	 */
	public boolean applyTransform(TransformListener listener){
		// The listener's separate x and y scales are never read here.
		return tryPlace(listener.getX(), listener.getY(), listener.getScale(), listener.getScale(), listener.getAngle());
	}
	
	/**
	 * The clip is the slot's bounds (or a free photo's own rectangle, turned with it) pulled in by
	 * the padding, with corners rounded by cornerAngle. With 3D on, a blurred black copy of the clip
	 * is drawn under it.
	 */
	public void draw(Canvas canvas){
		RectF dst = getDrawRect();
		RectF area = new RectF(dst);
		// Restored at the end, so the rotation and clip never carry over into later drawing on
		// this canvas.
		canvas.save();
		// A free photo is turned first, converted from radians to the degrees Canvas.rotate takes,
		// so its clip turns with it. A slot photo's clip comes from the path bounds and stays
		// square to the slot.
		if(path.isEmpty())
			canvas.rotate(rotation*180/(float) Math.PI, centerX, centerY);
		else
			path.computeBounds(area, true);
		// Padding comes off every side: a 300x200 slot with padding 10 leaves a 280x180 clip.
		area.inset(padding, padding);
		Path clip = new Path();
		clip.addRoundRect(area, cornerAngle, cornerAngle, Path.Direction.CW);
		// The shadow is drawn before clipPath, since the blur reaches outside the clip and would
		// otherwise be cut away.
		if(threeD)
			canvas.drawPath(clip, shadowPaint);
		canvas.clipPath(clip);
		// A slot photo turns only now, inside its fixed clip.
		if(!path.isEmpty())
			canvas.rotate(rotation*180/(float) Math.PI, centerX, centerY);
		// A null source rectangle draws the whole bitmap into the unrotated, scaled rectangle.
		canvas.drawBitmap(bitmap, null, dst, paint);
		canvas.restore();
	}
	
	public int getPadding() {
		return padding;
	}
	public void setPadding(int padding) {
		this.padding = padding;
	}
	public float getCornerAngle() {
		return cornerAngle;
	}
	public void setCornerAngle(float cornerAngle) {
		this.cornerAngle = cornerAngle;
	}
	/**
	 * Writes the same field as setCornerAngle.
	 */
	public void setRadius(float radius) {
		this.cornerAngle = radius;
	}
	/**
	 * Same effect as setThreeD.
	 */
	public void set3DEnabled(boolean enabled) {
		this.threeD = enabled;
	}
	public void setThreeD(boolean threeD) {
		this.threeD = threeD;
	}
	public void setPath(Path path) {
		this.path = path;
	}
	public Path getPath() {
		return path;
	}
	/**
	 * Returns the slot path itself, not the padded, rounded clip built in draw.
	 */
	public Path getClipPath() {
		return path;
	}
	/**
	 * Stored in imagePath, so it replaces any image path set before.
	 */
	public void setLabel(String label) {
		this.imagePath = label;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * Only refreshes the screen size used by the placing checks.
	 */
	public void setResources(Resources res) {
		updateScreenSize(res);
	}
}

/*
 * Holds a bitmap together with a black blurred paint for drawing its shadow, plus display flags
 * and values that callers set and read back. Only the constructor does work: it stores the bitmap,
 * marks the first draw, creates an empty path, records the oriented screen size and builds the
 * shadow paint.
 */
package com.km.twincamera.stitch.sidebyside;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;

import com.km.twincamera.stitch.R;

public class ShadowEffect{
    private float offset;
    private float radius;
    private Bitmap bitmap;
    private Path path;
    private String label;
    private boolean visible;
    private int layer = 1;
    private boolean highlighted;
    private boolean pressed;
    private boolean dirty;
    private boolean dragging = false;
    private Paint paint = new Paint();
    private boolean enabled = true;
    public int strength = 5;
    boolean firstDraw;

    Paint shadowPaint = new Paint();
    private int screenHeight;
	
	private int screenWidth;
    private boolean locked = false;
	private float scale = 1.0f;
	
	public ShadowEffect(Bitmap bitmap,Resources mResources){
		this.bitmap = bitmap;
		this.firstDraw=true;
		path = new Path();
		updateScreenSize(mResources);
		shadowPaint.setColor(Color.BLACK);
		// The blur radius comes from a dimension resource in pixels; NORMAL blurs both inside and
		// outside the shape's edge, giving a soft dark halo.
		shadowPaint.setMaskFilter( new BlurMaskFilter(mResources.getDimensionPixelSize(R.dimen.dimen_3d_effect_size), BlurMaskFilter.Blur.NORMAL) );
	}
	/**
	 * Picks the larger display side as width in landscape and the smaller otherwise, so 1080 by
	 * 1920 in portrait gives width 1080 and height 1920.
	 */
	private void updateScreenSize(Resources resources){
		DisplayMetrics metrics = resources.getDisplayMetrics();
		screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels,metrics.heightPixels):Math.min(metrics.widthPixels,metrics.heightPixels);
		screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels,metrics.heightPixels):Math.max(metrics.widthPixels,metrics.heightPixels);
			
	}
	/**
	 * Returns the same bitmap object that was passed to the constructor.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setRadius(float mRadius)
	{
		radius = mRadius;
	}
    public void setLabel(String mLabel)
    {
    	label = mLabel;
    }

    public void setVisible(boolean mVisible)
    {
    	visible = mVisible;
    }

    public String getLabel()
    {
        return label;
    }

    public void setOffset(float mOffset)
    {
    	offset = mOffset;
    }

    /** 
     * Sets the enable state of the shadow
     */
    public void setEnabled(boolean mEnable)
    {
    	// Enabled defaults to true, while the other boolean flags start false.
    	enabled = mEnable;
    }

    /**
     * Sets the highlight of the shadow
     */
    public void setHighlighted(boolean mHighlight)
    {
    	highlighted = mHighlight;
    }
    /**
     * Returns the highlight status
     */
    public boolean isHighlighted()
    {
        return highlighted;
    }
    
    /**
     * Sets the press state to this shadow
     * @param mPressed
     */
    public void setPressed(boolean mPressed)
    {
    	pressed = mPressed;
    }
    
    /**
     * Checks whether or not this shadow is pressed
     */
    public boolean isPressed()
    {
        return pressed;
    }
    /**
     * Sets the dirty flag
     * @param mDirty
     */
    public void setDirty(boolean mDirty)
    {
    	// Nothing in this class clears the flag, so whoever sets it must reset it.
    	dirty = mDirty;
    }

    /**
     * Returns the dirty flag
     */
    public boolean isDirty()
    {
        return dirty;
    }
}

/*
 * Draws two bitmaps centred on top of each other so they can be compared. The bottom bitmap is
 * drawn over the top one through a paint whose alpha setAlpha changes, and getResultBitmap
 * captures the same drawing into a new bitmap.
 */
package com.km.twincamera.stitch.photoblenderui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BlendView extends View {

    public RectF bounds = new RectF();
    private Bitmap topBitmap;
    private Bitmap bottomBitmap;
    private Paint overlayPaint;

    public BlendView(Context context) {
        this(context, null);
        initPaint();
    }

    public BlendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    public BlendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        overlayPaint = new Paint();
        overlayPaint.setAlpha(150);
    }

    public void setBitmaps(Bitmap topBitmap, Bitmap bottomBitmap) {
        this.topBitmap = topBitmap;
        this.bottomBitmap = bottomBitmap;
        invalidate();
    }

    /**
     * Renders the whole view at its current size, so the view must be laid out with nonzero width
     * and height, since createBitmap rejects zero dimensions.
     */
    public Bitmap getResultBitmap() {
        Bitmap outBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        this.draw(canvas);
        return outBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (topBitmap == null || bottomBitmap == null) {
            return;
        }

        canvas.drawBitmap(topBitmap, (getWidth() - topBitmap.getWidth()) / 2, (getHeight() - topBitmap.getHeight()) / 2, null);
        // Drawn second, so overlayPaint's alpha, 150 of 255 by default, lets the first bitmap show
        // through.
        canvas.drawBitmap(bottomBitmap, (getWidth() - bottomBitmap.getWidth()) / 2, (getHeight() - bottomBitmap.getHeight()) / 2, overlayPaint);
    }

    /**
     * Takes a value from 0 to 255 and changes only the overlay bitmap's paint, not the view's own
     * alpha.
     */
    public void setAlpha(int alpha) {
        overlayPaint.setAlpha(alpha);
        invalidate();
    }
}

// Stand-in for the drawonphotolib library's SpongeBrush, which can't be had here: a half see-through, soft-edged dab.
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;

public class SpongeBrush extends DrawingObject {
    private final int width, height;

    public SpongeBrush(int width, int height) {
        this.width = width;
        this.height = height;
        paint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.INNER));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayerAlpha(0, 0, width, height, 160);
        super.draw(canvas);
        canvas.restore();
    }
}

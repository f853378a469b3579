// Stand-in for the drawonphotolib library's WashBrush, which can't be had here: a see-through wash that does not darken where it crosses itself.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

public class WashBrush extends DrawingObject {
    private final int width, height;

    public WashBrush(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayerAlpha(0, 0, width, height, 80);
        super.draw(canvas);
        canvas.restore();
    }
}

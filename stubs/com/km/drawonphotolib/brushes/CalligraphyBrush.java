// Stand-in for the drawonphotolib library's CalligraphyBrush, which can't be had here: a flat nib held at 45 degrees.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

public class CalligraphyBrush extends DrawingObject {
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(2);
        canvas.save();
        for (int i = 0; i < size; i += 2) {
            canvas.drawPath(path, paint);
            canvas.translate(1, -1);
        }
        canvas.restore();
    }
}

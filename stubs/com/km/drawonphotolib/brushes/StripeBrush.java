// Stand-in for the drawonphotolib library's StripeBrush, which can't be had here: bars across the stroke.
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class StripeBrush extends DrawingObject {
    public StripeBrush() {
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));
    }
}

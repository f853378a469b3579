// Stand-in for the drawonphotolib library's MarkerBrush, which can't be had here: a square-tipped stroke.
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

public class MarkerBrush extends DrawingObject {
    public MarkerBrush() {
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }
}

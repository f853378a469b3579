// Stand-in for the drawonphotolib library's AirBrush, which can't be had here: a soft sprayed stroke.
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;

public class AirBrush extends DrawingObject {
    public AirBrush() {
        paint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.NORMAL));
    }
}

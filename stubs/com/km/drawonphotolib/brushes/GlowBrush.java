// Stand-in for the drawonphotolib library's GlowBrush, which can't be had here: a solid stroke with a glowing halo.
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;

public class GlowBrush extends DrawingObject {
    public GlowBrush() {
        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
    }
}

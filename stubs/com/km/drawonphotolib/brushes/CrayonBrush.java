// Stand-in for the drawonphotolib library's CrayonBrush, which can't be had here: a stroke with a fine waxy jitter.
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;

public class CrayonBrush extends DrawingObject {
    public CrayonBrush() {
        paint.setPathEffect(new DiscretePathEffect(1, 1.5f));
    }
}

// Stand-in for the drawonphotolib library's ChalkBrush, which can't be had here: a stroke with coarse rough edges.
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;

public class ChalkBrush extends DrawingObject {
    public ChalkBrush() {
        paint.setPathEffect(new DiscretePathEffect(4, 5));
    }
}

// Stand-in for the drawonphotolib library's SketchBrush, which can't be had here: two jittery pencil lines over each other.
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;
import android.graphics.SumPathEffect;

public class SketchBrush extends DrawingObject {
    public SketchBrush() {
        paint.setPathEffect(new SumPathEffect(new DiscretePathEffect(6, 3), new DiscretePathEffect(10, 3)));
    }
}

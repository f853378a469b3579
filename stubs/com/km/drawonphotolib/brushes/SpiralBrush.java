// Stand-in for the drawonphotolib library's SpiralBrush, which can't be had here: a chain of rings along the stroke.
package com.km.drawonphotolib.brushes;

import android.graphics.Path;
import android.graphics.PathDashPathEffect;

public class SpiralBrush extends DrawingObject {
    public SpiralBrush() {
        Path ring = new Path();
        ring.addCircle(0, 3, 7, Path.Direction.CW);
        ring.addCircle(0, 3, 5, Path.Direction.CCW);
        paint.setPathEffect(new PathDashPathEffect(ring, 9, 0, PathDashPathEffect.Style.ROTATE));
    }
}

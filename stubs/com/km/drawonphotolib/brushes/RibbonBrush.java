// Stand-in for the drawonphotolib library's RibbonBrush, which can't be had here: a flat band casting a shadow.
package com.km.drawonphotolib.brushes;

import android.graphics.Color;
import android.graphics.Paint;

public class RibbonBrush extends DrawingObject {
    public RibbonBrush() {
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setShadowLayer(4, 3, 3, Color.GRAY);
    }
}

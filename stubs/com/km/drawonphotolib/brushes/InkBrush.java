// Stand-in for the drawonphotolib library's InkBrush, which can't be had here: a stroke whose corners flow into smooth curves.
package com.km.drawonphotolib.brushes;

import android.graphics.CornerPathEffect;

public class InkBrush extends DrawingObject {
    public InkBrush() {
        paint.setPathEffect(new CornerPathEffect(30));
    }
}

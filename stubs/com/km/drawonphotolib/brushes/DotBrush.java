// Stand-in for the drawonphotolib library's DotBrush, which can't be had here: round dots two brush widths apart.
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;

public class DotBrush extends DrawingObject {
    @Override
    public void setSize(float size) {
        super.setSize(size);
        paint.setPathEffect(new DashPathEffect(new float[] {0, 2 * size}, 0));
    }
}

// Stand-in for the drawonphotolib library's PatternBrush, which can't be had here: dashes as long as the hardness, two brush widths apart.
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;

public class PatternBrush extends DrawingObject {
    @Override
    public void setHardness(float hardness) {
        super.setHardness(hardness);
        paint.setPathEffect(new DashPathEffect(new float[] {hardness + 1, 2 * size}, 0));
    }
}

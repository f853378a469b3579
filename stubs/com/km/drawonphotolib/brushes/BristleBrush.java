// Stand-in for the drawonphotolib library's BristleBrush, which can't be had here: five thin strands side by side, spaced by the screen density.
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

public class BristleBrush extends DrawingObject {
    public BristleBrush(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        Path bristles = new Path();
        for (int i = -2; i <= 2; i++) {
            bristles.addCircle(0, 3 * i * density, density, Path.Direction.CW);
        }
        paint.setPathEffect(new PathDashPathEffect(bristles, density, 0, PathDashPathEffect.Style.ROTATE));
    }
}

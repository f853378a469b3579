// Stand-in for the drawonphotolib library's DrawingObject, which can't be had here: one stroke,
// drawn as a round-capped line through the touch points. Each brush changes its paint.
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

public class DrawingObject {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Path path = new Path();
    protected int size, hardness, flow, opacity, styleId;

    public DrawingObject() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) { paint.setColor(color); }
    public int getColor() { return paint.getColor(); }
    public void setSize(float size) { this.size = (int) size; paint.setStrokeWidth(size); }
    public int getSize() { return size; }
    public void setHardness(float hardness) { this.hardness = (int) hardness; }
    public int getHardness() { return hardness; }
    public void setFlow(int flow) { this.flow = flow; }
    public int getFlow() { return flow; }
    public void setStrokeCap(Paint.Cap cap) { paint.setStrokeCap(cap); }
    public int getOpacity() { return opacity; }
    public int getStyle() { return styleId; }
    public int getStyleId() { return styleId; }

    public void handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else {
            path.lineTo(event.getX(), event.getY());
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}

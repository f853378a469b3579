// Stand-in for the drawonphotolib library's DrawingObjectBuilder, which can't be had here: carries
// a chosen brush (style, colour, size...) and draws as the plain brush.
package com.km.drawonphotolib.brushes;

public class DrawingObjectBuilder extends DrawingObject {
    public void setStyleId(int styleId) { this.styleId = styleId; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
}

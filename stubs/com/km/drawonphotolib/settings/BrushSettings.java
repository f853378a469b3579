// Stand-in for the drawonphotolib library's BrushSettings, which can't be had here: the brush the
// panel starts from.
package com.km.drawonphotolib.settings;

public class BrushSettings {
    private int color, opacity, size, hardness, styleId;

    public void setColor(int color) { this.color = color; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
    public void setSize(int size) { this.size = size; }
    public void setHardness(int hardness) { this.hardness = hardness; }
    public void setStyleId(int styleId) { this.styleId = styleId; }

    public int getColor() { return color; }
    public int getOpacity() { return opacity; }
    public int getSize() { return size; }
    public int getHardness() { return hardness; }
    public int getStyleId() { return styleId; }
}

// Stand-in for the drawonphotolib library's BrushStyleListener, which can't be had here.
package com.km.drawonphotolib.brushstyles;

public interface BrushStyleListener {
    // Receives the DrawingObjectBuilder carrying the brush chosen in the panel.
    void onStickerSelected(Object brush);
}

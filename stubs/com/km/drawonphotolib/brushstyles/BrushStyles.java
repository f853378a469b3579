// Stand-in for the drawonphotolib library's BrushStyles, which can't be had here: one id per brush.
package com.km.drawonphotolib.brushstyles;

public class BrushStyles {
    // The ids are the brushes' places in ColorPickerDialog's list of style names.
    public static final int MARKER = 0, PEN = 1, CHALK = 2, CRAYON = 3, SPONGE = 4, WASH = 5, PATTERN = 6,
            INK = 7, CALLIGRAPHY = 8, AIR = 9, GLOW = 10, SPIRAL = 11, SKETCH = 12, STRIPE = 13, DOT = 14,
            DRAWING_OBJECT_BUILDER = 15, RIBBON = 16, BRISTLE = 17;
    public static final int DEFAULT_STYLE = PEN;
}

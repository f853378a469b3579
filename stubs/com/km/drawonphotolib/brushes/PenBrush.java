// Stand-in for the drawonphotolib library's PenBrush, which can't be had here: the plain round stroke.
package com.km.drawonphotolib.brushes;

public class PenBrush extends DrawingObject {
}

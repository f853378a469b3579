// Stand-in for the collage library's FramePathStore, which can't be had here: holds the slot paths of the loaded template.
package com.km.collage;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class FramePathStore {
    /** The slot paths of the loaded template, in view coordinates, filled by CollageHelper.arrange. */
    public static List<Path> framePaths = new ArrayList<Path>();
}

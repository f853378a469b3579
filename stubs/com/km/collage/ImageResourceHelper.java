// Stand-in for the collage library's ImageResourceHelper, which can't be had here: reads a frame template resource.
package com.km.collage;

import android.app.Activity;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ImageResourceHelper {
    /** The slots of the last loaded template, as rectangles in the template's own coordinates. */
    static List<RectF> slots = new ArrayList<RectF>();

    /**
     * Reads a raw template: one slot per line, "centreX centreY width height".
     */
    public static void loadResource(Activity activity, int resourceId) {
        slots = new ArrayList<RectF>();
        Scanner scanner = new Scanner(activity.getResources().openRawResource(resourceId));
        while (scanner.hasNextFloat()) {
            float cx = scanner.nextFloat(), cy = scanner.nextFloat(), w = scanner.nextFloat(), h = scanner.nextFloat();
            slots.add(new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2));
        }
        scanner.close();
    }
}

// Stand-in for the collage library's CollageHelper, which can't be had here: lays the loaded template's slots into the view.
package com.km.collage;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.RectF;

public class CollageHelper {

    public CollageHelper(Activity activity) {
    }

    /**
     * Fits the template into the view keeping its aspect ratio, centred, and adds each slot's path
     * in view coordinates to FramePathStore.framePaths.
     */
    public void arrange(float viewWidth, float viewHeight, float templateWidth, float templateHeight) {
        float scale = Math.min(viewWidth / templateWidth, viewHeight / templateHeight);
        float left = (viewWidth - templateWidth * scale) / 2;
        float top = (viewHeight - templateHeight * scale) / 2;
        for (RectF slot : ImageResourceHelper.slots) {
            Path path = new Path();
            path.addRect(left + slot.left * scale, top + slot.top * scale, left + slot.right * scale,
                    top + slot.bottom * scale, Path.Direction.CW);
            FramePathStore.framePaths.add(path);
        }
    }
}

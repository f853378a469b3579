/*
 * Gathers static layout data for two-photo collage templates: a 480 by 480 template size, texture
 * drawables, storage directories and per-template slot bounds looked up by raw resource id.
 */
package com.km.twincamera.stitch.sidebyside.template;

import android.os.Environment;

import com.km.twincamera.stitch.R;

import java.io.File;

public class Templates {
    public static int templateWidth = 480;
    public static int templateHeight = 480;
    public static int[] textureIds = new int[] {
            R.drawable.texture_1, R.drawable.texture_2,
            R.drawable.texture_3, R.drawable.texture_4,
            R.drawable.texture_5, R.drawable.texture_6,
            R.drawable.texture_7, R.drawable.texture_8,
            R.drawable.texture_9, R.drawable.texture_10
            };
    /**
     * Both paths are built from external storage once when the class loads; the cache path ends
     * with a separator.
     */
    public static final String effectsDirectory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+File.separator+"Effects";
    public static final String cacheDirectory=Environment.getExternalStorageDirectory()+File.separator+"studioapps"+
            File.separator+"collagephoto"+File.separator+"cache"+File.separator;
    public static Integer[] templateIds = new Integer[] {
            R.raw.gridtemplate_two_photo_1, R.raw.gridtemplate_two_photo_6
            };

    /**
     * One entry per template in templateIds order, each holding two slots of four numbers.
     */
    static float templateBounds[][][] = new float[][][] {
            {
                    { 124, 301, 221, 577 }, { 358, 301, 221, 577 }
            },
            {
                    { 239, 153, 456, 279 }, { 239, 447, 456, 282 }
            } };

    public static float[][] getTemplateBounds(int resId) {
        float bounds[][] = null;
        // Ids other than the two listed return null; a match returns the shared inner array, so
        // writes by the caller change the table.
        switch (resId) {
            case R.raw.gridtemplate_two_photo_1:
                bounds = templateBounds[0];
                break;
            case R.raw.gridtemplate_two_photo_6:
                bounds = templateBounds[1];
                break;
        }
        return bounds;
    }
}

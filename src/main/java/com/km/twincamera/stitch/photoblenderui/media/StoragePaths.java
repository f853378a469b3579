/*
 * Shared, publicly writable path pieces used to build the cropped top and bottom image file names.
 */
package com.km.twincamera.stitch.photoblenderui.media;

public class StoragePaths {
    public static String croppedDirectory = "/PhotoBlender/cropped/";

    public static String topSuffix = "_top";
    public static String bottomSuffix = "_bottom";

    public static String imageExtension = ".jpg";
}

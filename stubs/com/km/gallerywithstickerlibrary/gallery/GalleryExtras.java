// Stand-in for the gallerywithstickerlibrary library's GalleryExtras, which can't be had here: the
// keys StickerActivity passes to GalleryTabActivity.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryExtras {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ALLOW_MULTIPLE = "allow_multiple";
    public static final String EXTRA_SHOW_FOLDERS = "show_folders";
    public static final String EXTRA_SINGLE_IMAGE = "single_image";
}

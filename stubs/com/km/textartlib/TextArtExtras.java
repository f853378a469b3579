// Stand-in for the textartlib library's TextArtExtras, which can't be had here: the keys StickerActivity
// passes to TextArtLibActivity.
package com.km.textartlib;

public class TextArtExtras {
    public static final String EXTRA_SHOW_TOOLBAR = "show_toolbar";
    public static final String EXTRA_BACK_BUTTON = "back_button";
    public static final String EXTRA_DONE_BUTTON = "done_button";
    public static final String EXTRA_TAB_SELECTED = "tab_selected";
    public static final String EXTRA_TAB_HIGHLIGHT = "tab_highlight";
    public static final String EXTRA_ENABLE_ANIMATION = "enable_animation";
    public static final String EXTRA_TEXTURE_ID = "texture_id";
    public static final String EXTRA_SHOW_PREVIEW = "show_preview";
    public static final String EXTRA_THUMB = "thumb";
    public static final String EXTRA_SEEKBAR_BG = "seekbar_bg";
    public static final String EXTRA_MAIN_BG = "main_bg";
    public static final String EXTRA_FONT_SIZE_BG = "font_size_bg";
    public static final String EXTRA_INPUT_BG = "input_bg";
    public static final String EXTRA_CONFIRM_ICON = "confirm_icon";
    public static final String EXTRA_TITLE_COLOR = "title_color";
}

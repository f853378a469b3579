package com.km.twincamera.stitch.sidebyside;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Looks fonts up by name.
 */
public class FontUtils {
	/**
	 * The typeface of the named font family; the default one when the name is null or unknown.
	 */
	public static Typeface getTypeface(Context context, String fontName) {
		// The context is not used; the family name alone picks the typeface.
		return Typeface.create(fontName, Typeface.NORMAL);
	}
}

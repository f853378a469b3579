package com.km.twincamera.stitch.sidebyside.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.twincamera.stitch.R;

public class ColorPrefs {

	
	public static void setColor(final Context c, int color)
	{
		// The preferences file is named after the app_name string, so renaming that string resets
		// the stored color.
		c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE)
        .edit()
        .putInt("setColor", color).commit();
	}
	
	public static int getColor(final Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(
                c.getString(R.string.app_name), Context.MODE_PRIVATE);
		// White is returned until a color has been stored.
		return prefs.getInt("setColor", android.graphics.Color.WHITE);
	}
}

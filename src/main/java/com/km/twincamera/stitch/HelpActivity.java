package com.km.twincamera.stitch;

import android.app.Activity;
import android.os.Bundle;

/**
 * Explains how to take the two shots.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is only this layout; nothing here reacts to input in code.
		setContentView(R.layout.activity_help);
	}
}

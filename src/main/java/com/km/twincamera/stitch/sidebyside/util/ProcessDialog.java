/*
 * Shows a full-screen, non-cancelable, translucent dialog with a looping spinner animation as soon
 * as it is constructed, so it must be created on the UI thread while the activity is alive.
 * dismiss() stops the animation and closes the dialog.
 */
package com.km.twincamera.stitch.sidebyside.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.twincamera.stitch.R;

public class ProcessDialog {
	private Dialog dialog;
	private Activity activity;
	AnimationDrawable animation;
	public ProcessDialog(Activity act) {
		activity = act;
		show();
	}

	private void show() {
		dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = activity.getLayoutInflater().inflate(R.layout.process_dialog, null);
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		ImageView imgv = (ImageView)dialog.findViewById(R.id.imageViewProcess);
		// The cast requires the layout's image drawable to be an AnimationDrawable, or a
		// ClassCastException is thrown.
		animation = (AnimationDrawable) imgv.getDrawable();
		animation.setCallback(imgv);
		animation.setVisible(true, true);
		animation.start();
		dialog.show();
		
	}
	
	public void dismiss()
	{
		if(animation != null)
			animation.stop();
		dialog.dismiss();
	}

}

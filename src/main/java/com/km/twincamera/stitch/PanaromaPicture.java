package com.km.twincamera.stitch;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the stitched photo whose path AndroidCamera passes in the "imgPath" extra.
 */
public class PanaromaPicture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panaroma_picture);
		ImageView imageView = (ImageView) findViewById(R.id.panaromaView);
		// The file is decoded at full size; a path that cannot be decoded gives null, which leaves
		// the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath")));
	}
}

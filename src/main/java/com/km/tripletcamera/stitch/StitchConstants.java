package com.km.tripletcamera.stitch;

import android.os.Environment;

import java.io.File;

/**
 * Shared values of the collage-part camera.
 */
public class StitchConstants {
	// Folder on external storage where each batch of parts is kept, one subfolder a batch.
	public static final String cacheDirectory = Environment.getExternalStorageDirectory() + File.separator
			+ "TripletCamera" + File.separator + "cache";
	// Alpha of the strip laid over the next shot: half transparent, as in the two-shot camera.
	public static final int thresholdValue = 128;
}

package com.km.twincamera.stitch.sidebyside.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Helper class for working with bitmaps
 * 
 */
public class BitmapUtils {
	/**
	 * Calculates inSampleSize for given bitmap size
	 * 
	 * @param options
	 *            decoded bitmap options
	 * @param reqWidth
	 *            required resulting bitmap width
	 * @param reqHeight
	 *            required resulting bitmap height
	 * @return inSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		// The starting ratio comes from the shorter side: height for landscape, width for portrait
		// or square.
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio;
			float totalPixels;
			float totalReqPixelsCap;

			if (width > height) {
				heightRatio = Math.round((float) height / (float) reqHeight);
			} else {
				heightRatio = Math.round((float) width / (float) reqWidth);
			}

			// The int product is computed before widening to float, so it can overflow for very
			// large images.
			totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			totalReqPixelsCap = reqWidth * reqHeight * 2;

			inSampleSize = heightRatio;
			// The sample size is raised until the decoded pixel count is at most twice the
			// requested count. For example, 4000x3000 against 1000x750 starts at 4 and stays
			// there, because 12,000,000 / 16 = 750,000, which is below the cap of 1,500,000.
			while (totalPixels / (float) (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}

		return inSampleSize;
	}

	/**
	 * Loads scaled bitmap
	 * 
	 * @param context
	 *            context to work with
	 * @param fileName
	 *            file name
	 * @param reqWidth
	 *            required bitmap width
	 * @param reqHeight
	 *            required bitmap height
	 * @return scaled down bitmap
	 */
	public static Bitmap loadScaledBitmap(Context context, String fileName,
			int reqWidth, int reqHeight) {
		Bitmap result = null;
		final Uri uri = fileToUri(fileName);

		int rotationAngle = 0;

		final Matrix matrix = new Matrix();
		final ExifInterface exif;

		try {
			exif = new ExifInterface(fileName);

			final int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotationAngle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotationAngle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotationAngle = 270;
				break;
			}
		} catch (Exception e) {
		}
		// If the EXIF read fails or gives any other orientation, the angle stays 0 and the matrix
		// is the identity.
		matrix.postRotate(rotationAngle);

		InputStream imageStream = null;

		try {
			imageStream = context.getContentResolver().openInputStream(uri);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight; no pixels are allocated.
			options.inJustDecodeBounds = true;
			result = BitmapFactory.decodeStream(imageStream, null, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			// The int is widened to float, multiplied, then truncated: 1 stays 1, 2 becomes 3, 4
			// becomes 6.
			options.inSampleSize *= 1.5f;

			// A second stream is needed because the first pass has already consumed the first one,
			// which is closed first; the last stream is closed in the finally block.
			IoUtils.close(imageStream);
			imageStream = context.getContentResolver().openInputStream(uri);
			options.inJustDecodeBounds = false;
			result = BitmapFactory.decodeStream(imageStream, null, options);

			if (rotationAngle != 0)
				result = Bitmap.createBitmap(result, 0, 0,
						result.getWidth(), result.getHeight(), matrix, true);

		} catch (FileNotFoundException e) {
			Log.e("retro", "file " + fileName + " not found");

		} catch (final OutOfMemoryError e) {
			// On out-of-memory the method returns null rather than a partial bitmap.
			if (result != null) {
				result.recycle();
			}
			System.gc();
			result = null;
		} finally {
			IoUtils.close(imageStream);
		}

		return result;
	}

	private static Uri fileToUri(String file) {
		return Uri.fromFile(new File(file));
	}
}

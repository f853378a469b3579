/*
 * Loads, orients, trims and saves bitmaps for the blending screens. loadSampledBitmap finds a file
 * path from a direct path, a gallery content URI or a file URI. It reads the image bounds and EXIF
 * orientation, asks calculateInSampleSize for a subsampling factor, decodes, and passes the result
 * to applyExifRotation. decodeScaledFile is a simpler decode that halves the image when it is
 * larger than the screen. saveToGallery writes a JPEG into the folder picked by getCameraDirectory
 * and registers it with the media store, while cropTransparentBorders trims empty edges from a
 * bitmap.
 */
package com.km.twincamera.stitch.photoblenderui.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Works from the bounds already stored in options, so options must come from a bounds-only
     * decode. Each side's ratio to the requested size is rounded, and the smaller ratio is kept so
     * that neither side falls far below the request. The result is then lowered to 16, 8, 4 or 2.
     * Example: a 4000 by 3000 image with a 1000 by 1000 request and normal orientation gives
     * ratios 4 and 3, keeps 3, and returns 2; a result of 1 or 2 passes through unchanged.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight, int orientation) {

        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The swapped comparison is taken only for 90 and 270 degree orientations; every other
        // orientation falls through to the plain check below.
        if ( (height > reqWidth || width > reqHeight)
                && (orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
            // Rotated image: compare against the swapped requested dimensions.
            final int heightRatio = Math.round((float) height / (float) reqWidth);
            final int widthRatio = Math.round((float) width / (float) reqHeight);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Round down to a power of two, at most 16.
        if (inSampleSize > 16) {
            inSampleSize = 16;
        } else if (inSampleSize > 8) {
            inSampleSize = 8;
        } else if (inSampleSize > 4) {
            inSampleSize = 4;
        } else if (inSampleSize > 2) {
            inSampleSize = 2;
        }

        return inSampleSize;
    }

    /**
     * The source path comes from imagePath first, then from the gallery query when fromGallery is
     * set, then from the URI's own path. The EXIF orientation is read here only to choose the
     * sample size; applyExifRotation reads it again to turn the decoded pixels.
     */
    public static Bitmap loadSampledBitmap(Context context, int targetWidth, int targetHeight,
                                           boolean fromGallery, Uri imageUri, String imagePath) {
        String realPath = null;

        if (imagePath != null) {
            realPath = imagePath;
        } else if (fromGallery) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(imageUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                realPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();

        } else {
            realPath = imageUri.getPath();

        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels, and calculateInSampleSize reads those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);

        // If the EXIF read throws, UNDEFINED stays and the sample size is worked out as for an
        // unrotated image.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exif = new ExifInterface(realPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
        }

        // Calculate inSampleSize

        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight, orientation);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(realPath, options);
        bitmap = applyExifRotation(bitmap, realPath);
        return bitmap;

    }

    /**
     * Scans every pixel and keeps the smallest and largest x and y of any pixel whose value is not
     * exactly Color.TRANSPARENT, then copies that inclusive box. Example: in a 10 by 10 bitmap
     * whose non-transparent pixels span x 2 to 5 on row 3 only, the result is 4 wide and 1 high,
     * starting at (2, 3).
     */
    public static Bitmap cropTransparentBorders(Bitmap bitmap) {
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = 0;
        int maxY = 0;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int color = bitmap.getPixel(x, y);
                if (color != Color.TRANSPARENT) {
                    minY = (minY > y) ? y : minY;
                    maxY = (maxY < y) ? y : maxY;
                    minX = (minX > x) ? x : minX;
                    maxX = (maxX < x) ? x : maxX;
                }
            }
        }

        // The bounds are inclusive, so the width and height include the last opaque column and row.
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;

        Bitmap croppedBitmap = bitmap;

        // If no opaque pixel exists, the original bitmap is returned uncropped.
        if (width > 0 && height > 0) {
            croppedBitmap = Bitmap.createBitmap(bitmap, minX, minY, width, height);
        }

        return croppedBitmap;
    }

    /**
     * Only the 90, 180 and 270 degree orientation tags change the bitmap; any other value, or a
     * failed EXIF read, returns it untouched. When it does rotate, the input bitmap is recycled,
     * so callers must use only the returned bitmap afterwards.
     */
    public static Bitmap applyExifRotation(Bitmap bitmap, String fileName) {
        try {
            ExifInterface exif = new ExifInterface(fileName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            boolean matrixChanged = false;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                matrixChanged = true;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                matrixChanged = true;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                matrixChanged = true;
            }

            if (matrixChanged) {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
        } catch (Exception e) {
            // ignored
        }
        return bitmap;
    }

    /**
     * Decodes a bitmap, halving its size when it is larger than the screen.
     */
    public static Bitmap decodeScaledFile(String filePath, DisplayMetrics metrics) {

        Bitmap resultBitmap = null;
        try (FileInputStream fileInputStream = new FileInputStream(filePath);
             FileInputStream resizingStream = new FileInputStream(filePath)) {

            BitmapFactory.Options boundsOption = new BitmapFactory.Options();
            boundsOption.inJustDecodeBounds = true;

            // This stream is used only for the bounds pass; the second stream serves the real
            // decode because the first one has already been read.
            BitmapFactory.decodeStream(fileInputStream, null, boundsOption);

            BitmapFactory.Options resizingOption = new BitmapFactory.Options();

            // A single side larger than the screen is enough to set a factor of 2, which halves
            // both sides; no larger factor is used, so even a very large file decodes at half
            // size.
            if (boundsOption.outHeight > metrics.heightPixels || boundsOption.outWidth > metrics.widthPixels) {
                resizingOption.inSampleSize = 2;
            }

            resultBitmap = BitmapFactory.decodeStream(resizingStream, null, resizingOption);

        } catch (IOException e) {
        }
        return resultBitmap;
    }

    /**
     * Prefers DCIM/Camera when it exists as a directory. Otherwise it picks the DCIM subfolder
     * with the most entries, skipping two named folders, and falls back to the public Pictures
     * directory.
     */
    public static File getCameraDirectory() {
        File dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDirectory = new File(dcimDirectory, "Camera");
        if (cameraDirectory.exists() && cameraDirectory.isDirectory())
            return cameraDirectory;
        File[] dcimChildren = dcimDirectory.listFiles();
        File folder = null;
        if (dcimChildren != null && dcimChildren.length > 0) {
            int mostEntries = 0;
            // The strict greater-than keeps the first folder among ties, and an empty folder is
            // never picked because mostEntries starts at 0.
            for (File child : dcimChildren) {
                if (child.isDirectory() && child.listFiles().length > mostEntries
                        && !child.getName().equalsIgnoreCase(".thumbnails")
                        && !child.getName().equalsIgnoreCase("Facebook")) {
                    mostEntries = child.listFiles().length;
                    folder = child;
                }
            }
        }
        if (folder == null)
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return folder;
    }

    /**
     * Writes the bitmap as a quality 100 JPEG named with the current time in milliseconds. It then
     * inserts a media store row with the file path and uses the file's modification time as the
     * date taken. Any exception, including one from the insert, returns false.
     */
    public static boolean saveToGallery(Context context, Bitmap bitmapImage) {
        File picturesDirectory = ImageUtils.getCameraDirectory();
        if (!picturesDirectory.exists())
            picturesDirectory.mkdirs();
        // create a File object for the output file
        String pictureFileName = "PhotoBlender" + System.currentTimeMillis() + ".jpg";
        File outputFile = new File(picturesDirectory, pictureFileName);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DATA, outputFile.getPath());
            values.put(MediaStore.Images.Media.DATE_TAKEN, outputFile.lastModified());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            context.getContentResolver().notifyChange(Uri.parse("file://" + outputFile.getPath()), null);
            return true;
        } catch (Exception e) {

        }
        return false;
    }
}

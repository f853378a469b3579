package com.km.twincamera.stitch.photoblenderui.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A class for positioning images on screens.
 *
 */
public class BitmapLayout {

    /**
     * CROP fills the view and trims the source; FIT keeps the whole source and letterboxes it.
     */
    public static enum FitMode {
        CROP, FIT
    };

    /**
     * Draw an image onto an off-screen canvas, for drawing to a view.
     *
     * @param source
     *            Source bitmap.
     * @param viewWidth
     *            The target view width for the image.
     * @param viewHeight
     *            The target view height for the image.
     * @param fitMode
     *            If CROP then fill the whole of the view, cropping the
     *            bitmap if necessary.
     * @return A bitmap to place in a view which represents the source bitmap
     *         cropped/fit/filled to screen size.
     */
    public static Bitmap layoutBitmap(Bitmap source, int viewWidth, int viewHeight, FitMode fitMode) {

        Rect sourceRect = cropRect(source.getWidth(), source.getHeight(), viewWidth, viewHeight, fitMode);
        Rect destRect = fitRect(source.getWidth(), source.getHeight(), viewWidth, viewHeight, fitMode);

        Bitmap outputBitmap = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(source, sourceRect, destRect, paint);

        return outputBitmap;
    }

    /**
     * Get a rectangle of a source image to draw within a view.
     *
     * @param srcWidth
     *            Width of the source image.
     * @param srcHeight
     *            Height of the source image.
     * @param viewWidth
     *            Width of the target view.
     * @param viewHeight
     *            Height of the target view.
     * @param fitMode
     *            If CROP then fill the whole of the view, cropping the
     *            bitmap if necessary.
     * @return A rectangle of the source image which will be straightforwardly
     *         scaled to fit the view size.
     */
    public static Rect cropRect(int srcWidth, int srcHeight, int viewWidth, int viewHeight, FitMode fitMode) {

        Rect cropRect;

        if (fitMode == FitMode.CROP) {

            // Work out whether to crop in x or y
            float scaleFactor = (float)viewWidth / (float)viewHeight;

            float sourceScaleFactor = (float)srcWidth / (float)srcHeight;

            // A source wider than the view is trimmed equally left and right. Example: 4000x2000
            // into a 1000x1000 view keeps x 1000..3000.
            if (sourceScaleFactor > scaleFactor) {
                // Crop in x
                int newWidth = (int)(scaleFactor * (float)srcHeight);
                int startX = (srcWidth - newWidth) / 2;
                cropRect = new Rect(startX, 0, startX + newWidth, srcHeight);
            } else {
                // Crop in y
                int newHeight = (int)((float)srcWidth / scaleFactor);
                int startY = (srcHeight - newHeight) / 2;
                cropRect = new Rect(0, startY, srcWidth, startY + newHeight);
            }

        } else {

            // FIT uses the whole source; fitRect shrinks the destination instead.
            cropRect = new Rect(0, 0, srcWidth, srcHeight);

        }

        return cropRect;

    }

    /**
     * Get a rectangle within the view, to fit the provided image into.
     *
     * @param srcWidth
     *            Width of the source image (or crop window).
     * @param srcHeight
     *            Height of the source image (or crop window).
     * @param viewWidth
     *            Width of the target view.
     * @param viewHeight
     *            Height of the target view.
     * @param fitMode
     *            If FIT then keep the image's aspect ratio inside the view,
     *            otherwise use the whole of the view.
     * @return A rectangle within the view which the provided image (or crop
     *         window) will be scaled to fit.
     */
    public static Rect fitRect(int srcWidth, int srcHeight, int viewWidth, int viewHeight, FitMode fitMode) {

        Rect destRect;

        if (fitMode == FitMode.FIT) {
            float srcAspectRatio = (float)srcWidth / (float)srcHeight;
            float viewAspectRatio = (float)viewWidth / (float)viewHeight;
            // The destination starts at the origin, so a fitted image is aligned to the top left
            // of the output, not centred. Example: 2000x1000 into 1000x1000 gives 1000x500.
            if (srcAspectRatio > viewAspectRatio) {
                // use width as max dimension
                destRect = new Rect(0, 0, viewWidth, (int)((float)viewWidth / srcAspectRatio));
            } else {
                // use height as max dimension
                destRect = new Rect(0, 0, (int)(srcAspectRatio * viewHeight), viewHeight);
            }
        } else {
            // Just draw to the whole view
            destRect = new Rect(0, 0, viewWidth, viewHeight);
        }

        return destRect;

    }

}

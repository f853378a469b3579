// Stand-in for the native image library that can't be had here: stitches and blends JPEG files
// with android.graphics alone.
package com.dexati.opencv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

public class OpenCV {

    /**
     * Stitches two shots whose overlap is the left shot's right 40%: both are scaled to a common
     * height and the right shot is laid from 60% of the left shot's width on.
     */
    public boolean a(String left, String right, String out) {
        Bitmap leftBitmap = BitmapFactory.decodeFile(left);
        Bitmap rightBitmap = BitmapFactory.decodeFile(right);
        if (leftBitmap == null || rightBitmap == null) {
            return false;
        }
        int height = Math.min(leftBitmap.getHeight(), rightBitmap.getHeight());
        int leftWidth = leftBitmap.getWidth() * height / leftBitmap.getHeight();
        int rightWidth = rightBitmap.getWidth() * height / rightBitmap.getHeight();
        int rightStart = (int) (leftWidth * 0.6f);
        Bitmap result = Bitmap.createBitmap(rightStart + rightWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(leftBitmap, null, new Rect(0, 0, leftWidth, height), paint);
        canvas.drawBitmap(rightBitmap, null, new Rect(rightStart, 0, rightStart + rightWidth, height), paint);
        return write(result, out);
    }

    /**
     * Draws the second picture, scaled to the first's size, over the first at the given alpha: 0
     * shows only the first, 1 only the second.
     */
    public static boolean blend(String first, String second, String out, float alpha) {
        Bitmap firstBitmap = BitmapFactory.decodeFile(first);
        Bitmap secondBitmap = BitmapFactory.decodeFile(second);
        if (firstBitmap == null || secondBitmap == null) {
            return false;
        }
        Bitmap result = firstBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(alpha * 255));
        new Canvas(result).drawBitmap(secondBitmap, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return write(result, out);
    }

    private static boolean write(Bitmap bitmap, String out) {
        try (FileOutputStream stream = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Saves a bitmap to the device gallery as a JPEG on a background thread. onPreExecute shows a
 * ProcessDialog; doInBackground crops the fully transparent border and writes the file into a
 * gallery folder, then registers it with MediaStore. onPostExecute closes the dialog, notifies the
 * DismissCallback if one is set, and reports the result with an ad or a toast. The saved flag
 * carries the result from the background step to the UI step, and AsyncTask runs the UI step only
 * after the background step has finished.
 */
package com.km.twincamera.stitch.sidebyside.util;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.twincamera.stitch.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves collage in background
 *
 */
public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used to provide dismiss callbacks
     */
    public static interface DismissCallback {
        /**
         * Notifies that saving has finished
         */
        void onComplete();
    }


    private ProcessDialog progressDialog;
    private DismissCallback listener;

    private int width;
    private int height;
    private Bitmap bitmap;
    private Activity activity;

    /**
     * Written by compose on the background thread and read later by showResult on the UI thread.
     */
    private boolean saved;

    /**
     * Creates the task
     *
     * @param activity the activity
     * @param bitmap   the bitmap to save
     */
    public SaveCollageTask(Activity activity, Bitmap bitmap) {
        super();
        this.activity = activity;
        // Size is captured here so that compose can skip a zero-sized bitmap; saved then stays
        // false and the failure toast is shown.
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap;
    }

   
    private boolean saveBitmap(Bitmap bitmap) {
        final File folder = getSaveDirectory();

        boolean saved;
        final boolean folderExists = folder.exists();

        if (!folderExists) {
            // The result of mkdirs is not checked; if the folder is still missing, opening the
            // stream throws, and saved becomes false.
            folder.mkdirs();
        }

        // The millisecond timestamp gives saves made at different moments different names.
        final String fileName = activity.getString(R.string.app_name)
                + System.currentTimeMillis() + ".jpg";
        final File imageFile = new File(folder, fileName);

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(imageFile);
            // JPEG stores no alpha channel, which is one reason the transparent border is cropped
            // first.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();

            ContentValues values = new ContentValues();

            // The MediaStore row lets gallery apps list the file; DATE_TAKEN is the file's
            // modification time in milliseconds.
            values.put(MediaStore.Images.Media.DATA, imageFile.getPath());
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, imageFile.lastModified());

            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            activity.getContentResolver().notifyChange(Uri.parse("file://" + imageFile.getPath()),
                    null);

            // True only when the write and the MediaStore insert both finish without an exception;
            // any exception is logged and yields false.
            saved = true;
        } catch (Exception e) {
            Log.v("KM", "Error saving collage", e);
            saved = false;
        } finally {
            // On success the stream is already closed; this call also covers the path where an
            // exception is thrown.
            IoUtils.close(stream);
        }

        return saved;
    }

    /**
     * Removes transparent border from bitmap
     *
     * @param bitmap the bitmap to work
     * @return cropped bitmap
     */
    private Bitmap trimTransparent(Bitmap bitmap) {
        // Scans every pixel to find the bounding box of pixels that are not exactly
        // Color.TRANSPARENT (0). For example, in a 10x10 bitmap whose only visible pixels lie at x
        // 2..5 and y 3..7, the result is a 4x5 crop starting at (2,3).
        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();
        int maxX = 0;
        int maxY = 0;

        int minX = imgWidth;
        int minY = imgHeight;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != android.graphics.Color.TRANSPARENT) {
                    if (minY > y)
                        minY = y;
                    if (maxY < y)
                        maxY = y;
                    if (minX > x)
                        minX = x;
                    if (maxX < x)
                        maxX = x;
                }
            }
        }

        // bounds are inclusive, so the size includes the last pixel
        int cropWidth = maxX - minX + 1;
        int cropHeight = maxY - minY + 1;

        // If every pixel is transparent, minX stays at the width and maxX at 0, so cropWidth is 1
        // - width, which is not positive, and the original bitmap is returned.
        if (cropWidth > 0 && cropHeight > 0) {
            return Bitmap.createBitmap(bitmap, minX, minY, cropWidth, cropHeight);
        } else {
            return bitmap;
        }
    }

    public File getSaveDirectory()
    {
       final File dcimDir =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File folder = new File(dcimDir, "Camera");
        // With no DCIM/Camera folder, the DCIM subfolder holding the most entries is used, skipping
        // ".thumbnails" and "Facebook"; if none has any entries, PICTURES is used.
        if(!folder.exists() || !folder.isDirectory())
        {
            File[] files = dcimDir.listFiles();
            folder = null;
            int max = 0;
            if(files != null && files.length > 0)
            {
                for(File f : files)
                {
                    if(f.isDirectory())
                    {
                        // Because of the strict comparison, ties keep the folder listed first, and
                        // a folder is chosen only if it has at least one entry.
                        if(f.listFiles().length > max && !f.getName().equalsIgnoreCase(".thumbnails")  && !f.getName().equalsIgnoreCase("Facebook") )
                        {
                            max = f.listFiles().length;
                            folder = f;
                        }
                    }
                }
            }
            if(folder == null)
            {
                folder =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
            
        }
        return folder;
    }

    /**
     * Runs on the background thread and replaces the bitmap field with its trimmed copy before
     * saving.
     */
    protected Void compose(Void... params) {
        if ((width != 0) && (height != 0)) {
            bitmap = trimTransparent(bitmap);
            saved = saveBitmap(bitmap);
        }
        return null;
    }

    protected void showResult(Void result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onComplete();
        }
        if (saved) {
            // A successful save shows an ad when AdManager allows one; otherwise it shows the
            // saved toast.
            if (AdManager.canShowAd(activity.getApplication())) {
                AdManager.showAd();
            } else {
                Toast.makeText(activity, 
                		R.string.photo_saved_to_gallery, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the background work starts, so the spinner shows while
        // the file is written.
        progressDialog = new ProcessDialog(activity);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return compose(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }
}

/*
 * Writes a pair of bitmaps to the app's cropped-image folder on a background thread while a
 * non-cancelable progress dialog is shown. onPreExecute opens the dialog, and doInBackground calls
 * writeImagePair and stores the outcome in saveSucceeded. Back on the UI thread, onPostExecute
 * either calls the context's onComplete or shows an error toast, then dismisses the dialog.
 */
package com.km.twincamera.stitch.photoblenderui.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.km.twincamera.stitch.R;
import com.km.twincamera.stitch.photoblenderui.listener.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBlendImagesTask extends AsyncTask<Void, Integer, Void> {

    private boolean saveSucceeded;
    private Callback callback;

    private Context context;

    private ProgressDialog progressDialog;

    private Bitmap topBitmap;
    private Bitmap bottomBitmap;

    public SaveBlendImagesTask(Context context, Bitmap topBitmap, Bitmap bottomBitmap) {

        this.context = context;
        // The context must implement Callback; otherwise this cast throws ClassCastException when
        // the task is built.
        callback = (Callback) context;

        this.topBitmap = topBitmap;
        this.bottomBitmap = bottomBitmap;
    }

    /**
     * Files go under external storage plus StoragePaths.croppedDirectory and take their names from
     * topSuffix and bottomSuffix with imageExtension, so each call overwrites the last pair. The
     * .nomedia marker is created only when the directory is newly made. The result is true only if
     * both compress calls succeed, and any exception returns false.
     */
    public static boolean writeImagePair(Bitmap topBitmap, Bitmap bottomBitmap) {
        File dir = new File(Environment.getExternalStorageDirectory() + StoragePaths.croppedDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
            File nomedia = new File(dir, ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                //Do nothing
            }
        }

        File top = new File(dir, StoragePaths.topSuffix + StoragePaths.imageExtension);
        File bottom = new File(dir, StoragePaths.bottomSuffix + StoragePaths.imageExtension);

        boolean written;
        try {
            FileOutputStream topFileOutputStream = new FileOutputStream(top);
            written = topBitmap.compress(Bitmap.CompressFormat.PNG, 100, topFileOutputStream);
            topFileOutputStream.flush();
            topFileOutputStream.close();

            FileOutputStream bottomFileOutputStream = new FileOutputStream(bottom);
            // Because of the &=, the bottom compress still runs even when the top one failed.
            written &= bottomBitmap.compress(Bitmap.CompressFormat.PNG, 100, bottomFileOutputStream);
            bottomFileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return written;
    }

    @Override
    protected Void doInBackground(Void... params) {

        saveSucceeded = writeImagePair(topBitmap, bottomBitmap);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (saveSucceeded) {
            callback.onComplete();
        } else {
            Toast.makeText(context, "Error Creating Matching Area", Toast.LENGTH_SHORT).show();
        }
        progressDialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.saving_image));
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }
}

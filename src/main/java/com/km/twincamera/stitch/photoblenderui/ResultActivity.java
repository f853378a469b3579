/*
 * Shows a blend of two photos whose paths arrive in the "image-list" intent extra, and lets the
 * user tune it and keep it. Blending is done by OpenCV.blend, which writes a new file to an output
 * folder on external storage each time the slider moves or the photos are swapped. Each blend runs
 * on its own thread, and the finished file is shown on the UI thread. Photos that have an EXIF
 * rotation are first loaded at screen size and written back out by BitmapSaveTask, and the first
 * blend waits until every one of those saves has finished. onSave moves the current result into
 * the camera directory and registers it with MediaStore.
 */
package com.km.twincamera.stitch.photoblenderui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dexati.opencv.OpenCV;
import com.km.twincamera.stitch.R;
import com.km.twincamera.stitch.photoblenderui.media.FileUtils;
import com.km.twincamera.stitch.photoblenderui.media.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ResultActivity extends Activity {

    ImageView resultView ;
    File outputDir = null;
    File resultFile = null;
    private SeekBar seekBar;
    private ArrayList<String> imagePaths;
    private Point screenSize;
    private  ProgressDialog progressDialog;
    boolean swapped = false;
    private Handler handler= null;
    /**
     * Number of BitmapSaveTask runs that have finished; the first blend starts when this reaches
     * pendingSaves.
     */
    private int savedCount = 0;
    // number of rotated images that are re-saved before blending
    private int pendingSaves = 0;

    /**
     * Uses Display.getSize where it exists, and falls back to the older getWidth/getHeight when
     * the call throws NoSuchMethodError.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private File blendImages(){
        String fileName = System.currentTimeMillis() + ".jpg";
        File outputFile = new File(outputDir,fileName);

        if(!swapped) {
            // The slider position is divided by 10 to get the weight, so a progress of 7 gives an
            // alpha of 0.7.
            float alpha = (float) seekBar.getProgress() / 10;
            // When not swapped, the second photo is passed first, and the swap button reverses
            // this order.
            Log.v("KM", "Creating Result 1:" + OpenCV.blend(imagePaths.get(1), imagePaths.get(0), outputFile.getPath(), alpha));
        }else{
            Log.v("KM", "Creating Result 2:" + OpenCV.blend(imagePaths.get(0),imagePaths.get(1), outputFile.getPath(), (float) seekBar.getProgress() / 10));
        }
        return outputFile;
    }

    /**
     * Only the three pure rotation tags map to degrees; normal, undefined and flipped orientations
     * all give 0.
     */
    private static int orientationToDegrees(final int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    public int getImageRotation(String imagePath) {

        ExifInterface exif = null;
        try {
            // If the EXIF data can't be read, the photo is treated as unrotated (0 degrees).
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientationToDegrees(orientation);
        Log.e("rotation",""+degrees);
        return degrees;
    }

    /**
     * Each call starts its own thread, and the threads blend one at a time, so resultFile ends up
     * holding the last blend, which read the latest slider and swap settings.
     */
    public void blendAndShow(){
        try{
            // Every call opens its own dialog, and the thread it starts dismisses only that
            // dialog.
            final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.blending_photo_please_wait), true);
            dialog.show();
            final Thread blendThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Locking on the activity makes concurrent blend threads run one after
                        // another while they write resultFile.
                        synchronized (ResultActivity.this) {
                            resultFile = blendImages();
                        }
                        dialog.dismiss();
                        // The handler was created on the main thread in onCreate, so this post
                        // updates the ImageView on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultView.setImageURI(Uri.fromFile(resultFile));
                                resultView.invalidate();
                            }
                        });
                    }catch (Exception e){
                        Log.v("KM","error image saving",e);
                    }
                }
            });
            blendThread.start();
        }catch (final Exception e){
            Log.v("KM","Error while creating result",e);
        }

    }

    @Override
    public void onBackPressed() {

        if(AdManager.isAdReady(getApplication())){
            AdManager.showAd();
        }

        // Removes the whole PhotoBlender folder on leaving, including blend results that were
        // never saved and the re-saved copies of rotated photos.
        FileUtils.deleteDirectory(Environment.getExternalStorageDirectory()+"//PhotoBlender/");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        progressDialog = new ProgressDialog(ResultActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.preparing_image));

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = getDisplaySize(display);
        seekBar = ((SeekBar) findViewById(R.id.seekBar1));
        handler = new Handler();



        imagePaths = getIntent().getStringArrayListExtra("image-list");

        // Blend outputs and rotated copies are written here. The .nomedia file below keeps the
        // media scanner from listing them, and a failure to create it is ignored.
        outputDir = new File(Environment.getExternalStorageDirectory() + "/", "/PhotoBlender/blender/");
        if (!outputDir.exists())
            outputDir.mkdirs();
        File f = new File(outputDir, ".nomedia");
        try {
            f.createNewFile();
        } catch (IOException e) {
        }

        resultView = ((ImageView) findViewById(R.id.resultView));
        // Only the first two paths are checked here, and blendImages also uses only those two.
        if (getImageRotation(imagePaths.get(0)) == 0 && getImageRotation(imagePaths.get(1)) == 0) {
            blendAndShow();
        }else {
            // rotated images are re-saved first; blending starts once all of them are written
            for (int i = 0;i<imagePaths.size();i++) {
                if(getImageRotation(imagePaths.get(i)) != 0) {
                    // Decoding at screen size gives a bitmap that is then written to a new file in
                    // place of the original photo.
                    final Bitmap bmp = ImageUtils.loadSampledBitmap(ResultActivity.this, screenSize.x, screenSize.y, true, null, imagePaths.get(i));
                    BitmapSaveTask bst = new BitmapSaveTask(bmp,i);
                    // The counter is raised before execute. onPostExecute runs on the main thread
                    // after onCreate returns, so pendingSaves is already final when any task
                    // compares it.
                    pendingSaves++;
                    bst.execute();
                }
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change starts a new blend thread, so dragging the slider queues
                // several blends.
                blendAndShow();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        if(AdManager.isAdReady(getApplication())){
            AdManager.showAd();
        }


    }

    /**
     * Saves nothing until a blend has finished, because resultFile is null until the first blend
     * thread has assigned it.
     */
    public void onSave(final View view) {
        final File cameraDirectory = ImageUtils.getCameraDirectory();
        if (!cameraDirectory.exists())
            cameraDirectory.mkdirs();
        // The name gets a millisecond timestamp, so repeated saves don't collide.
        String fileName = "PhotoBlender" + System.currentTimeMillis() + ".jpg";
        File newFile = new File(cameraDirectory, fileName);
        Log.v("KM","newFile path :"+newFile.getAbsolutePath());
        // renameTo fails across filesystems; then nothing is added to the gallery and the failure
        // is shown.
        boolean result = resultFile != null && resultFile.renameTo(newFile);
        Log.v("KM","File Moved :"+result);
        if (!result) {
            Toast.makeText(this, R.string.saving_failed, Toast.LENGTH_LONG).show();
            return;
        }


        // Registers the moved file with MediaStore by path, and takes the date taken from the
        // file's modification time.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.DATA, newFile.getPath());
        cv.put(MediaStore.Images.Media.DATE_TAKEN, newFile.lastModified());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        getContentResolver().notifyChange(Uri.parse("file://" + newFile.getPath()), null);

        if(AdManager.isAdReady(getApplication())){
            AdManager.showAd();
        }

        Toast.makeText(this, R.string.photo_saved_in_gallery, Toast.LENGTH_LONG).show();
    }

    public void onSwitchPhoto(View v){
        // Flipping the flag reverses the order of the photos in blendImages and then reblends.
        swapped = !swapped;
        blendAndShow();
    }

    /**
     * Writes one bitmap to a new file in outputDir and points imagePaths at that file, so the
     * blend reads the new copy instead of the original.
     */
    public class BitmapSaveTask extends AsyncTask<Void,Void,Void> {

        Bitmap bitmap;
        private int index;
        boolean finished = false;
        public BitmapSaveTask(Bitmap bitmap,int index){
            this.bitmap = bitmap;
            this.index = index;
        }


        protected Void saveBitmap(Void... objects) {
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(outputDir, fileName);
            // The path is replaced before the file is written. This is safe because blending only
            // starts once every task has reached onPostExecute.
            imagePaths.set(index,file.getAbsolutePath());
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // Writes PNG data even though the name ends in .jpg. PNG is lossless, so the quality
            // value of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }

        protected void finishSave(Void aVoid){
            savedCount ++;
            // Only the task that finishes last starts the blend and closes the shared progress
            // dialog.
            if(savedCount == pendingSaves){
                blendAndShow();
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
            // Recycling frees the bitmap's pixel memory once it is on disk.
            if(bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
            super.onPostExecute(aVoid);
        }


        @Override
        protected Void doInBackground(Void[] objects) {
            return saveBitmap(objects);
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            finishSave(aVoid);
        }

        @Override
        protected void onPreExecute() {
            // All save tasks share one dialog, so it is shown only if an earlier task hasn't
            // already shown it.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }



}

/*
 * Blends two photos in memory with a BlendView instead of writing files. Both photos are loaded
 * once the view has been laid out and has a size. The slider sets the blend strength directly on
 * the view, and the switch button reverses the order of the two bitmaps. FrameSaveTask reads the
 * view's result bitmap on a background thread, crops transparent borders, saves it to the gallery
 * and reports the outcome on the UI thread.
 */
package com.km.twincamera.stitch.photoblenderui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.twincamera.stitch.R;
import com.km.twincamera.stitch.photoblenderui.media.ImageUtils;
import com.km.twincamera.stitch.photoblenderui.views.BlendView;

import java.util.ArrayList;

public class ResultActivityJava extends Activity {
    private BlendView blendView;
    private SeekBar seekBar;
    private ArrayList<String> imagePaths;
    private ProgressDialog progressDialog;
    private Bitmap bitmapA;
    private Bitmap bitmapB;
    private boolean swapped;
    public void initViews() {
        blendView = (BlendView) findViewById(R.id.blendview);

        imagePaths = getIntent().getStringArrayListExtra("image-list");
        seekBar = (SeekBar) findViewById(R.id.seekBar1);

        // The view has no width or height until layout has finished, so loading waits for the
        // first layout pass. The listener removes itself so the bitmaps are loaded only once.
        blendView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                blendView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bitmapA = ImageUtils.loadSampledBitmap(ResultActivityJava.this, blendView.getWidth(), blendView.getHeight(), true, null, imagePaths.get(0));
                bitmapB = ImageUtils.loadSampledBitmap(ResultActivityJava.this, blendView.getWidth(), blendView.getHeight(), true, null, imagePaths.get(1));
                blendView.setBitmaps(bitmapA, bitmapB);
            }
        });

        // The slider runs from 0 to 255 and starts at 150, and its raw progress is passed to
        // blendView.setAlpha.
        seekBar.setMax(255);
        seekBar.setProgress(150);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blendView.setAlpha(progress);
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

    @Override
    public void onBackPressed() {

        if(AdManager.isAdReady(getApplication())){
            AdManager.showAd();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_activity_java);
        initViews();
    }

    /**
     * Builds and saves the blended image off the UI thread and shares the activity's
     * progressDialog field with onSave calls.
     */
    class FrameSaveTask extends AsyncTask<Void, Void, Void> {


        private boolean saved = false;

        protected Void saveBlend(Void... objects) {
            final Bitmap resultBitmap = ImageUtils.cropTransparentBorders(blendView.getResultBitmap());
            saved = ImageUtils.saveToGallery(ResultActivityJava.this, resultBitmap);
            return null;
        }

        protected void showSaveResult(Void aVoid){
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field lets the next save create and show a fresh dialog.
                progressDialog = null;
            }
            if (saved) {
                Toast.makeText(ResultActivityJava.this, R.string.blend_photo_saved, Toast.LENGTH_LONG).show();
                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd();
                }
            } else {
                Toast.makeText(ResultActivityJava.this, R.string.unable_to_save_frame, Toast.LENGTH_LONG).show();
            }

        }


        @Override
        protected Void doInBackground(Void[] objects) {
            return saveBlend(objects);
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            showSaveResult(aVoid);
        }

        @Override
        protected void onPreExecute() {
            // A dialog is created only when none exists, so a second save started during the first
            // one reuses the same dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ResultActivityJava.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.saving_image));
                progressDialog.show();
            }
        }
    }

    public void onSave(View v){
        new FrameSaveTask().execute();
    }

    public void onSwitchPhoto(View v){
        // Until the first layout has finished, both bitmaps are still null and are passed on as
        // null.
        if(!swapped) {
            blendView.setBitmaps(bitmapB, bitmapA);
            swapped = true;
        }else{
            blendView.setBitmaps(bitmapA,bitmapB);
            swapped = false;
        }
    }

}

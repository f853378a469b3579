/*
 * Runs a landscape camera preview on a SurfaceView and takes two shots in turn, then hands both to
 * a native routine and opens the result. The surface callbacks open, configure and release the
 * camera, with chooseBestSizes picking the preview and picture sizes and resizeSurface fitting the
 * preview to the screen width. Each shutter click bumps shotCount before takePicture, and the JPEG
 * callback branches on that count. Shot one is saved as left.jpg and its right 40% is shown half
 * transparent as a guide. Shot two is saved as right.jpg, and both paths go to OpenCV.a with an
 * output path, all inside ImageProcessTask.
 */
package com.km.twincamera.stitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.dexati.opencv.OpenCV;
import com.km.twincamera.stitch.photoblenderui.media.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AndroidCamera extends Activity implements SurfaceHolder.Callback, View.OnClickListener 
{
	/**
	 * Opened in surfaceCreated and set to null in surfaceDestroyed; the null checks elsewhere rely
	 * on that.
	 */
	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private boolean previewRunning = false;
	/**
	 * Holds left.jpg and right.jpg between the two shots; set by createCacheDir, which must run
	 * before the task builds its file paths.
	 */
	private File cacheDir;
	private ImageButton rightShutterButton;
	private ImageButton leftShutterButton;
	private ImageButton saveButton;
	private LayoutInflater inflater = null;
	private ImageButton cancelButton;
	private ImageButton galleryButton;
	private ImageView leftImageView;
	private ImageView overlayImageView = null;
	private RelativeLayout mainLayout;
	private Uri lastImageUri;
	private Point screenSize;
	private LinearLayout progressLayout;
	private String resultFilePath;
	private ImageView rightImageView;
	/**
	 * Picks which side resizeSurface aligns the preview to: left before the first shot, right
	 * after it.
	 */
	private boolean isLeftShot = true;
	/**
	 * Flipped between 0 and 1 by switchCamera; compared with CAMERA_FACING_FRONT after the first
	 * shot.
	 */
	private int cameraId;
	private Camera.Size previewSize;
    /**
     * Filled by loadZoomParameters and reused by switchCamera as the parameter set it configures.
     */
    private Camera.Parameters cameraParams;
    private boolean zoomSupported;
    /**
     * Current zoom step, kept between 0 and maxZoom by the zoom buttons.
     */
    int zoomLevel=0;
    int maxZoom=0;
    private int previewWidth, previewHeight;
    /**
     * Counts shots in the current pair: 1 after the first shutter click, 2 after the second, then
     * back to 0 in the JPEG callback.
     */
    private int shotCount=0;

    private float screenHeight;
    private float screenWidth;
    
	/**
	 * Callers pass the preview height first and width second, so the new height is screen width
	 * times previewHeight/previewWidth. Example: a 1280x720 preview on a 1920-wide screen gives
	 * 720/1280*1920 = 1080.
	 */
	protected void resizeSurface(int width,int height) {
		  Log.e("KM","screen  width:"+ screenSize.x+" , height:" + screenSize.y );
		  screenWidth = 1.0f * screenSize.x;
		  screenHeight =  (1.0f*width/(1.0f*height))*screenSize.x;
		  Log.e("KM","Set screen new width:"+screenWidth+" , height:" +screenHeight);
		  // The window is sized as well as the view, so both match the preview aspect ratio.
		  getWindow().setLayout((int)screenWidth,(int) screenHeight);
		  RelativeLayout.LayoutParams relativeParams =
		            (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
		  relativeParams.height = (int)screenHeight;
		  relativeParams.width = (int)screenWidth;
		  if (isLeftShot) {
			  relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
		  } else {
			  relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
		  }
		  surfaceView.setLayoutParams(relativeParams);
 }

	@Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point screenSize = new Point();
        try {
            display.getSize(screenSize);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
        	screenSize.x = display.getWidth();
        	screenSize.y = display.getHeight();
        }
        return screenSize;
    }
         
    /**
     * Queries the single MediaStore DATA column for the URI and returns its value from the first
     * row. The finally block closes the cursor even when the lookup throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try { 
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	/**
	 * Create cache directory for storing internal data.
	 */
	private void createCacheDir() {
		// External storage is used only when mounted; otherwise the app's internal cache directory
		// holds the files.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir=new File(Environment.getExternalStorageDirectory(),"StitchData");
		} else {
			cacheDir=getCacheDir();
        }
		if (!cacheDir.exists()) {
			Log.v( "KM","Creating cache dirs: "+cacheDir.mkdirs());
			// The .nomedia marker keeps the media scanner from listing these working files in
			// galleries; it is only created along with a new directory.
			File nomediaf = new File(cacheDir,".nomedia");
			try {
				nomediaf.createNewFile();
			} catch (IOException e) {
				Log.v( "KM","Error creating file ", e);
			}
		}
		
	}

	
	 /**
	  * Sorts both lists by area, largest first. The first exact match found is therefore the
	  * largest preview size that is also a picture size. Example: previews [1920x1080, 1280x720],
	  * pictures [4000x3000, 1280x720]: 1920x1080 has no match, 1280x720 does, so both become
	  * 1280x720.
	  */
	 public static void chooseBestSizes(Camera.Parameters parameters) {
	    final List<Camera.Size> supportedPreviewSizes
	            = parameters.getSupportedPreviewSizes();
	    final List<Camera.Size> supportedPictureSizes
	            = parameters.getSupportedPictureSizes();
	    Collections.sort(supportedPreviewSizes, new
	            Comparator<Camera.Size>() {
	          // desc sort
	          @Override
	          public int compare(final Camera.Size a, final Camera.Size b) {
	            return b.width * b.height - a.width * a.height;
	          }
	        });
	    Collections.sort(supportedPictureSizes, new
	            Comparator<Camera.Size>() {
	          // desc sort
	          @Override
	          public int compare(final Camera.Size a, final Camera.Size b) {
	            return b.width * b.height - a.width * a.height;
	          }
	        });
	    // Logging only; the lists are already in descending order here.
	    for (final Camera.Size size : supportedPreviewSizes) {
	        Log.v("KM","Available Preview w= "+size.width + " , h="+size.height);
	    }
	    for (final Camera.Size size : supportedPictureSizes) {
	        Log.v("KM","Available Picture w= "+size.width + " , h="+size.height);
	    }
	    for (final Camera.Size previewSize : supportedPreviewSizes) {
	      for (final Camera.Size pictureSize : supportedPictureSizes) {
	        if (previewSize.width == pictureSize.width
	                && previewSize.height == pictureSize.height) {
	          // picture size and preview size have matching width and height
	          parameters.setPreviewSize(previewSize.width, previewSize.height);
	          parameters.setPictureSize(previewSize.width, previewSize.height);
	          Log.v("KM","Choosen Preview w= "+parameters.getPreviewSize().width + " , h="+parameters.getPreviewSize().height);
	          Log.v("KM","Choosen Picture w= "+parameters.getPictureSize().width + " , h="+parameters.getPictureSize().height);
	          // Returning skips the aspect-ratio fallback below.
	          return;
	        }
	      }
	    }
	    // picture size and preview size have NOT matching width and height  
	    Camera.Size bestPreviewSize = null;
	    Camera.Size bestPictureSize = null; 
	    double bestAspectDiff = Double.MAX_VALUE;
	    // Fallback pass: the pair with the closest aspect ratios wins, and on a tie the first, which
	    // with descending order is the largest. Empty lists leave both sizes null and the setters
	    // below throw.
	    for (final Camera.Size previewSize : supportedPreviewSizes) {
	      for (final Camera.Size pictureSize : supportedPictureSizes) {
	    	  double previewAspectRatio = (1.0*previewSize.width)/(1.0*previewSize.height);
		      double pictureAspectRatio = (1.0*pictureSize.width)/(1.0*pictureSize.height);
		      double aspectDiff = Math.abs(previewAspectRatio-pictureAspectRatio);
		      if (aspectDiff<bestAspectDiff) {
		    	// aspect ratios closer than any pair so far, keep this pair
				  bestAspectDiff = aspectDiff;
				  bestPreviewSize = previewSize;
				  bestPictureSize = pictureSize;
		      }
	      }
	    }
	    parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
	    parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
	    Log.v("KM","Choosen Preview w= "+parameters.getPreviewSize().width + " , h="+parameters.getPreviewSize().height);
	    Log.v("KM","Choosen Picture w= "+parameters.getPictureSize().width + " , h="+parameters.getPictureSize().height);
	  }

	/**
	 * <p>Called on back press.</p>
	 */
	@Override
	public void onBackPressed() {
		// The ad is shown before the default back handling.
		if(AdManager.isAdAvailable(getApplication())){
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	/**
	 * maxZoom keeps its old value when zoom is unsupported; any failure, including a null camera,
	 * leaves zoomSupported false so the zoom buttons do nothing.
	 */
	private void loadZoomParameters(Camera cam) {
		// Check Camera Zoom Level
		try {
			//get camera parameters
			cameraParams = cam.getParameters();
			if (cameraParams.isZoomSupported()) {
				maxZoom = cameraParams.getMaxZoom();
				zoomSupported = true;
			} else {
				zoomSupported = false;
			}
		} catch (Throwable t) {
			zoomSupported = false;
		}

	}

	/**
	 * The preview must stop and the current camera be released before the other id can be opened.
	 */
	private void switchCamera() {
		if (this.previewRunning)
		{
			camera.stopPreview();
		}
		camera.release();
		if (cameraId == 0) {
			cameraId = 1;
		} else {
			cameraId = 0;
		}
		camera =Camera.open(cameraId);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Check Camera Zoom Level
        loadZoomParameters(camera);
	    // Sizes are chosen on the cameraParams field that loadZoomParameters just filled, so the
	    // two calls must stay in this order.
	    chooseBestSizes(cameraParams);
	    // Set camera parameters
	    camera.setParameters(cameraParams);
	    Camera.Size supportedSize = camera.getParameters().getPictureSize();
	    Log.v("KM","After Decide Picture : w="+supportedSize.width + " h="+supportedSize.height);
	    previewSize = cameraParams.getPreviewSize();
	    resizeSurface(previewSize.height,previewSize.width);
	    Camera.Parameters param = camera.getParameters();
	    // The zoom counter restarts at 0 for the newly opened camera.
	    zoomLevel = 0;
	    camera.setParameters(param);
	    camera.startPreview();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonSwitchCamera:
			switchCamera();
			if(AdManager.isAdAvailable(getApplication())){
				AdManager.showAd();
			}
			break;
		case R.id.takepictureleft:
			{
				// Both shutter buttons follow the same path; the JPEG callback uses shotCount, not
				// the button, to tell the first shot from the second.
				isLeftShot = false;
					shotCount ++;
					Camera.Size supportedSize = camera.getParameters().getPictureSize();
				    Log.v("KM","Taking Picture : w="+supportedSize.width + " h="+supportedSize.height);
      				camera.takePicture(shutterCallback, rawPictureCallback,jpegPictureCallback);
			}
			break;
		case R.id.takepictureright:
			{
				shotCount ++;
      				Camera.Size supportedSize = camera.getParameters().getPictureSize();
    			    Log.v("KM","Taking Picture : w="+supportedSize.width + " h="+supportedSize.height);
      				camera.takePicture(shutterCallback, rawPictureCallback,jpegPictureCallback);
				
			}
			break;
		// Resets the pair to its starting state and restarts the preview on the existing camera.
		case R.id.ButtonCancel:
		{
			cameraId = 0;
			isLeftShot = true;
			shotCount=0;
			leftShutterButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
			galleryButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			mainLayout.setBackgroundResource(R.drawable.camera_background);
			leftImageView.setVisibility(View.GONE);
			if (camera!=null)
			{
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
					this.previewRunning = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case R.id.buttonGallery:
			try {
				// Turns the content URI into a file path so the viewer gets a file URI. Any
				// failure on the way ends in the toast below.
				String realPath = getRealPathFromUri(getBaseContext(),lastImageUri);
					File photoFile = new File(realPath); 
					if (photoFile.exists()) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(photoFile.toURI().toString()), "image/*");
						startActivity(intent);
					}
			}
			catch(Exception e)
			{
				Log.e("tag",lastImageUri.toString());
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.msg_unable_to_open_image, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zoomIn:
	    		// Check Camera Zoom Level and Change
	    		if ((zoomSupported) && (zoomLevel < maxZoom) ) {
	    	        Camera.Parameters cparam = camera.getParameters();
	    			zoomLevel++;
	       		    camera.startSmoothZoom(zoomLevel);
	    	        cparam.setZoom(zoomLevel);
	    			try {
	    				camera.setParameters(cparam);
	    			} catch (Exception e) {
						Log.e("tag", "Zoom level not supported!");
					}
	    		}
  	    	
	    		break;
	    		
		case R.id.zoomOut:
			// Mirrors zoom in, stopping at level 0.
			if ((zoomSupported) && (zoomLevel > 0) ) {
    	        Camera.Parameters cparam = camera.getParameters();
    			zoomLevel--;
       		    camera.startSmoothZoom(zoomLevel);
    	        cparam.setZoom(zoomLevel);
    			try {
    				camera.setParameters(cparam);
	    			} catch (Exception e) {
						Log.e("tag", "Zoom level not supported!");
					}
    		}
			break;
		case R.id.imageButtonHelp:
		{
			Intent myIntent = new Intent();
			myIntent.setClass(AndroidCamera.this, HelpActivity.class);  
			AndroidCamera.this.startActivity(myIntent);
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_surface);
		// Landscape is fixed because the layout math uses screenSize, which is read once in
		// onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFormat(PixelFormat.UNKNOWN);
		mainLayout=(RelativeLayout)findViewById(R.id.main);
		createCacheDir();
		surfaceView = (SurfaceView)findViewById(R.id.camerapreview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are required by older Android versions for a camera preview surface.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		inflater= LayoutInflater.from(getBaseContext());
		View overlappingView = inflater.inflate(R.layout.overlapping_views, null ,false);
		View controlView = inflater.inflate(R.layout.control, null, false);
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Both overlays are added on top of the preview layout, full size, with the controls added
		// last so they sit above the images.
		this.addContentView(overlappingView, layoutParamsControl);
		this.addContentView(controlView, layoutParamsControl);
		
		leftImageView=(ImageView)overlappingView.findViewById(R.id.dummy1);
		overlayImageView = (ImageView)overlappingView.findViewById(R.id.dummy2);
		rightImageView = (ImageView)overlappingView.findViewById(R.id.rightins);
		progressLayout = (LinearLayout)controlView.findViewById(R.id.progressBarLayout);
		
		
		galleryButton = (ImageButton)controlView.findViewById(R.id.buttonGallery);
		saveButton = (ImageButton)controlView.findViewById(R.id.buttonSave);
		cancelButton = (ImageButton)controlView.findViewById(R.id.ButtonCancel);
		leftShutterButton = (ImageButton)controlView.findViewById(R.id.takepictureleft);
		rightShutterButton = (ImageButton)controlView.findViewById(R.id.takepictureright);
		// The right shutter stays hidden until the first shot has been taken.
		rightShutterButton.setVisibility(View.GONE);
		leftShutterButton.setOnClickListener(this);
		rightShutterButton.setOnClickListener(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = getScreenSize(display);

		if(AdManager.isAdAvailable(getApplication())){
			AdManager.showAd();
		}

	}
	
	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
		Log.v("KM","width:"+width+" height:"+height);
		// Preview size cannot change while the preview runs, so it is stopped before the new
		// parameters are applied.
		if(this.previewRunning) {
			camera.stopPreview();
			this.previewRunning = false;
		}
        // Check Camera Zoom Level
        loadZoomParameters(camera);
        // previewWidth and previewHeight keep the surface size from this callback.
        previewWidth = width;
        previewHeight = height;
        
		if(camera!=null)
		{
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				Log.v("KM","Error setting Preview", e);
			}
			
			Camera.Parameters param = camera.getParameters();
		    chooseBestSizes(param);
		    // Set camera parameters
		    camera.setParameters(param);
		    Camera.Size supportedSize = camera.getParameters().getPictureSize();
		    Log.v("KM","After Decide Picture : w="+supportedSize.width + " h="+supportedSize.height);
		    previewSize = param.getPreviewSize();
			resizeSurface(previewSize.height,previewSize.width);
			camera.startPreview();
			this.previewRunning = true;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Camera.open with no id opens the first back-facing camera.
		camera = Camera.open();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here frees the camera for other apps; the null tells the other handlers no
		// camera is held.
		camera.stopPreview();
		camera.release();
		camera = null;
		previewRunning = false;
	}

	/**
	 * Raw data is not used; only the JPEG callback does work.
	 */
	Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	/**
	 * Runs after each takePicture. A failed decode leaves the buttons and views as they were.
	 */
	Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bitmapPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
			// The guide strip is 40% of screen width; a 1920-wide screen gives 768.
			int stripWidth = (int)(screenSize.x*0.4);    						
			if(bitmapPicture!=null)
			{
				// First shot: swap the shutter buttons, move the preview to the right, and make
				// the left guide from this picture.
				if (shotCount == 1 ) {
					leftShutterButton.setVisibility(View.GONE);		    		
					rightShutterButton.setVisibility(View.VISIBLE);
					leftImageView.setVisibility(View.VISIBLE);
					rightImageView.setVisibility(View.VISIBLE);
					isLeftShot = false;
					resizeSurface(previewSize.height,previewSize.width);	
					Log.v("KM","Dummy one bitmapPicture w ="+bitmapPicture.getWidth()+", h="+bitmapPicture.getHeight());
					new ImageProcessTask(leftImageView,bitmapPicture).execute(true);
					if(AndroidCamera.this.camera!=null)
					{
						try {
							// takePicture stops the preview, so it is restarted for the second
							// shot.
							AndroidCamera.this.camera.setPreviewDisplay(surfaceHolder);
							AndroidCamera.this.camera.startPreview();
							previewRunning = true;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Log.e("loader","setSizeForPreview :" + previewSize );
					if(previewSize !=null && cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT )
					{
						resizeSurface(previewSize.height,previewSize.width);
						
					}
				} else if (shotCount == 2 ) {
        			// Second shot: the counter goes back to 0 so a new pair can start, and the
        			// task gets false to take the right-image path.
        			shotCount = 0;
					rightShutterButton.setVisibility(View.INVISIBLE);					
					RelativeLayout.LayoutParams stripParams = new RelativeLayout.LayoutParams(stripWidth,ViewGroup.LayoutParams.MATCH_PARENT);
					overlayImageView.setLayoutParams(stripParams);
					new ImageProcessTask(overlayImageView,bitmapPicture).execute(false);
				}
			}
		}
	};
	
	/**
	 * <p>Background process task for stitching images.</p>
	 */
	class ImageProcessTask extends AsyncTask<Boolean, Integer, Bitmap>{
		/**
		 * Weakly referenced, so a destroyed activity is not kept alive by the task; the bitmap is
		 * held until the task has saved it.
		 */
		private final WeakReference<ImageView> imageViewRef;
		/**
		 * The view is weakly referenced, so a destroyed activity is not kept alive by the task; the
		 * shot is held until the task has saved it.
		 */
		private final Bitmap bitmap;
		/**
		 * Set from the first execute argument: true for the first shot, false for the second.
		 */
		private boolean isLeftImage=false;
		/**
		 * Set in the background and read in onPostExecute.
		 */
		private boolean resultCreated = false;
		
		public ImageProcessTask(ImageView imageView,Bitmap bitmap) {
			this.imageViewRef = new WeakReference<ImageView>(imageView);
			this.bitmap = bitmap;
		}
		
		@Override
		protected Bitmap doInBackground(Boolean... values) {
			this.isLeftImage=values[0];
			if(bitmap!=null)
			{
				Log.v("KM","left Image:"+isLeftImage);
				if(this.isLeftImage)
				{
					// Re-run here so the directory exists before left.jpg is written.
					createCacheDir();
					File file = new File(cacheDir,"left.jpg");			
					FileOutputStream fOut;
					try {
						fOut = new FileOutputStream(file);				
					} catch (FileNotFoundException e) {
						return null;
					}
					// Saved as JPEG at quality 90; the right-image path later reads left.jpg from
					// this same directory.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					try {
						fOut.close();
					} catch (IOException e) {
						return null;
					}
					Bitmap cutPasteBmp;
					Log.v("KM","Before cut  w ="+bitmap.getWidth()+", h="+bitmap.getHeight());
					// Example: a 4000x3000 shot gives a 1600x3000 strip.
					cutPasteBmp = Bitmap.createBitmap((int)(bitmap.getWidth()*0.4f), bitmap.getHeight(), bitmap.getConfig()); //creates a new image with 40% of the width
					Canvas c = new Canvas(cutPasteBmp); 
					Paint p = new Paint ();
					p.setFilterBitmap(true);
					// Alpha 128 draws the strip at half opacity, so the live preview shows through
					// the guide.
					p.setAlpha(128);
					Log.v("KM","Canvas cut  c ="+c+". bmp=" + bitmap);
					// Shifting left by 60% of the width puts source columns 2400 to 3999 of a
					// 4000-wide shot at 0 to 1599 in the strip.
					c.drawBitmap(bitmap, -(int) (bitmap.getWidth()*0.6f), 0,p); //draws the right part of the image onto the canvas
					return cutPasteBmp;
				}
				else
				{			
					// Save the selection
					File rightFile = new File(cacheDir, "right.jpg");		 
					File leftFile = new File(cacheDir, "left.jpg");
					FileOutputStream fOut;
					try {
						fOut = new FileOutputStream(rightFile);
					} catch (FileNotFoundException e1) {
						return null;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					try {
						fOut.close();
					} catch (IOException e1) {
						return null;
					}
					File file = ImageUtils.getCameraDirectory();
					if (!file.exists()) {
						file.mkdirs();
					}
					// The app name plus the current milliseconds gives a new file name for each
					// result.
					String fileName = getString(R.string.app_name)+ System.currentTimeMillis() +".jpg";
					File resultFile = new File(file,fileName);
					Log.v("KM","filePath :"+resultFilePath);
					resultFilePath=resultFile.getPath();
					OpenCV openCV = new OpenCV();
					// Gets the paths of both saved shots and the output path; its boolean result
					// decides success here.
					resultCreated = openCV.a(leftFile.getPath(),rightFile.getPath(),resultFile.getPath());
     				if (resultCreated ) {
            			// A result file under 10000 bytes is deleted and counted as a failure.
            			if (resultFile.length()<10000) {
            				Log.v("KM","Too Small File created  :"+resultFile.length() + " bytes.");
            				resultFile.delete();
            				resultCreated = false;
            			}	
    				}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap bmp) {
			// A non-null bitmap only comes from the left-image path; a null means the stitch
			// finished, whatever its outcome, or the left shot could not be saved.
			if (imageViewRef!=null && bmp!=null) {
				ImageView imageView = imageViewRef.get();	    						
				if (imageView!=null) {	
					Log.v("KM","Cut Bitmap: w="+bmp.getWidth()+" h="+bmp.getHeight());
					imageView.setImageBitmap(bmp);
				}
				mainLayout.setBackgroundDrawable(null);
				Log.v("KM","Images ="+shotCount+" , data="+isLeftImage);
				if ( shotCount == 1 ) {
					// On a 1920x1080 screen the left view becomes 768x1080 and the right view
					// 768x576.
					RelativeLayout.LayoutParams layoutParamsleft = new RelativeLayout.LayoutParams((int)(screenSize.x*0.4),screenSize.y);
					leftImageView.setLayoutParams(layoutParamsleft);	    								    				
					RelativeLayout.LayoutParams layoutParamright = new RelativeLayout.LayoutParams((int)(screenSize.x*0.4),(int)(screenSize.x*0.3));
					rightImageView.setLayoutParams(layoutParamright);
				}
				
				Log.v("KM","leftImage ="+isLeftImage+" , resultFileCreated="+resultCreated+", resultFilePath=" + resultFilePath);
				if (isLeftImage ) {
					leftShutterButton.setVisibility(View.GONE);
				}
			}  
			else {
				Log.v("KM","leftImage ="+isLeftImage+" , resultFileCreated="+resultCreated+", resultFilePath=" + resultFilePath);
				// The result path goes to PanaromaPicture under the extra key imgPath.
				if (resultCreated) {
					Intent intent = new Intent(AndroidCamera.this, PanaromaPicture.class);
					intent.putExtra("imgPath", resultFilePath);
					AndroidCamera.this.startActivity(intent);   
				} 
				else {
					Toast.makeText(AndroidCamera.this, R.string.msg_unable_to_stitch_photo, Toast.LENGTH_LONG).show();
				}
				// The activity finishes whether or not a result was made.
				AndroidCamera.this.finish();
			}
			progressLayout.setVisibility(View.GONE);
		}
		
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground; onPostExecute hides the same layout
			// again.
			progressLayout.setVisibility(View.VISIBLE);
		}


	}
	private RectF bounds = new RectF();
}

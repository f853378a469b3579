package com.km.tripletcamera.stitch;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.km.twincamera.stitch.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * This class handles saving, loading, resizing and other general operations of
 * the Collage images
 * 
 * 
 */
public class CollageImageHelper {
	private Context context;
	private List<String> savedPaths;
	/**
	 * Shared by every instance and never cleared here; the weak references let the cached bitmaps
	 * be collected.
	 */
	public static HashMap<String, WeakReference<Bitmap>> bitmapCache=new HashMap<String, WeakReference<Bitmap>>();
	// External Folder for Writing
	private File cacheDir;
	File batchDir=null;

	/**
	 * CollageImageHelper Constructor
	 * 
	 * @param context
	 */
	public CollageImageHelper(Context context) {
		this.context = context;
		// If Sdcard is mounted default filder for writing is external, else it
		// is internal
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// On external storage the shared cache folder is used, or the app cache otherwise; the
			// .nomedia file keeps the media scanner from listing its images.
			cacheDir = new File(StitchConstants.cacheDirectory);
		} else {
			cacheDir = context.getCacheDir();
		}

		// If External folder doesn't exist, no problem, we created it.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// Add no media file to the cache Dir, so that these images won't show
		// up in gallery
		File file = new File(cacheDir, ".nomedia");
		try {
			file.createNewFile();
		} catch (IOException e) {

		}
	}

	/**
	 * Calculates the sample size for decoding the image at the requested size.
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

		// When both sides already fit, the sample size stays 1 and the image decodes at full size.
		if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
			if (width > height) {

				// The ratio uses the shorter side, so a landscape image is sampled by its height
				// and a portrait one by its width.
				inSampleSize = Math.round((float) height / reqHeight);

			} else {
				inSampleSize = Math.round((float) width / reqWidth);

			}
	        
	        // This offers some additional logic in case the image has a strange
	        // aspect ratio. For example, a panorama may have a much larger
	        // width than height. In these cases the total pixels might still
	        // end up being too large to fit into the memory of the device.
	        final float totalPixels = width * height;

	        // Anything more than 2x the requested pixels we'll sample down further
	        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

	        // Sampling divides each side, so pixels shrink by the square; e.g. 4000x3000 with a
	        // 1000x1000 request rounds to 3, leaving 12,000,000/9 ≈ 1,333,333 pixels, under the
	        // 2,000,000 cap, so the loop stops at 3.
	        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
	            inSampleSize++;
	        }
	       
	    }  
	    return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmap(File f, int reqWidth,
			int reqHeight) {
		Bitmap bitmap=null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;

		try (FileInputStream in = new FileInputStream(f)) {
			BitmapFactory.decodeStream(in, null,
					options);
		} catch (IOException e) {
		}
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inTempStorage = new byte[16 * 1024];

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// If the file is missing, the bounds stay unset, the sample size comes back 1, and null is
		// returned.
		try (FileInputStream in = new FileInputStream(f)) {
			bitmap = BitmapFactory.decodeStream(in, null,
					options);
		} catch (IOException e) {

		}
		return bitmap;
	}

	/**
	 * Saves Bitmap to Gallery
	 */

	private String saveToGallery(Bitmap image) {

		File collagePath = getSaveDirectory();
		if (!collagePath.exists()) {
			collagePath.mkdirs();
		}

		String timelabel = context.getString(R.string.app_name)
				+ System.currentTimeMillis() + ".jpg";
		File saveFile = new File(collagePath, timelabel);

		try (FileOutputStream fos = new FileOutputStream(saveFile)) {

		    // Quality 100 keeps the saved collage at the highest JPEG quality.
		    image.compress(Bitmap.CompressFormat.JPEG, 100, fos);

		    fos.flush();
		    ContentValues values = new ContentValues();
		    // The gallery row is inserted after the file is written, so its path points to a real
		    // file.
		    values.put(MediaStore.Images.Media.DATA, saveFile.getPath());
		    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, saveFile.lastModified() );
		    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    context.getContentResolver().notifyChange(Uri.parse("file://" + saveFile.getPath()), null);
		    
		    
		    // Null means the save failed.
		    return saveFile.getPath();	
		} catch (Exception e) {
			Log.v("KM", "Error saving collage", e);
			return null;
		}

	}

	/**
	 * Rotates and also flips the Image if necessary
	 * 
	 * @param source
	 * @return
	 */

	public Bitmap rotateBitmap(Bitmap source, int cameraType) {
		Matrix matrix = new Matrix();
		Bitmap bitmapReturned = null;

		try {
			if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Adjusting for the image being flipped. Flip horizontally
				float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
				Matrix matrixMirrorY = new Matrix();
				matrixMirrorY.setValues(mirrorY);
				matrix.postConcat(matrixMirrorY);

				// rotate the Bitmap
				matrix.postRotate(90);
			} else {
				matrix.postRotate(90);
			}
			// Create a new Bitmap and save
			bitmapReturned = Bitmap.createBitmap(source, 0, 0,
					source.getWidth(), source.getHeight(), matrix, true);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// The retry rotates the whole source scaled to a quarter of each side.
			matrix.postScale(0.25f, 0.25f);
			bitmapReturned = Bitmap.createBitmap(source, 0, 0,
					source.getWidth(), source.getHeight(), matrix, true);
			Log.e("loader", "width:" + bitmapReturned.getWidth() + " height:"
					+ bitmapReturned.getHeight());

		}
		return bitmapReturned;
	}
    public void copyStream(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024;
        try {
            byte[] bytes = new byte[BUFFER_SIZE];
            for (;;) {
              int count = in.read(bytes, 0, BUFFER_SIZE);
              if (count == -1) {
                  break;
              }
              out.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }
	/**
	 * Save the Image to cache location temporarily
	 * 
	 * @param input
	 * @param partNo
	 * @return
	 */


public Bitmap saveCollagePart(Bitmap input, int cameraType, Point cameraResolutions,
			int partNo,  RectF zoomRegion) {
		
		Bitmap output = null;
		InputStream in = null;
		
	    	Log.v("KM", "Starting Bitmap is saving : w=" + input.getWidth() + ", h=" + input.getHeight());
		String tempPath = partNo + ".jpeg";
		// Part 1 starts a new batch folder and path list; later parts add to them, so part 1 must
		// come first or batchDir and savedPaths stay null.
		if (partNo == 1) {
			savedPaths=new ArrayList<String>();
			batchDir=new File(cacheDir,Long.toString(System.currentTimeMillis()));

			batchDir.mkdirs();
		}
		
		File saveFile = new File(batchDir, tempPath);
		if (saveFile.exists()) {
			saveFile.delete();
		}
		// The path is recorded before encoding, so it is listed even when the save then fails.
		savedPaths.add(saveFile.getAbsolutePath());
		
		if (input != null) {
		    try {
		        if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		            float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		            Matrix matrixMirrorY = new Matrix();
		            matrixMirrorY.setValues(mirrorY);
		            Matrix matrix = new Matrix();
		            matrix.postConcat(matrixMirrorY);
		            input = Bitmap.createBitmap(input, 0, 0,
		                    input.getWidth(), input.getHeight(), matrix, true);
		        }

		        Log.v("KM", "Bitmap is saving : w=" + input.getWidth() + ", h=" + input.getHeight());

		        float cameraWidth=cameraResolutions.x;

		        int width=input.getWidth();


		        // The zoom region's left and right edges are used as margins, cut from the camera
		        // width.
		        int dstWidth = (int) (cameraWidth-(zoomRegion.left+zoomRegion.right));

		        // This ratio scales camera coordinates to input pixels; if the margins use up the
		        // whole width, the divisor is zero.
		        float widthRatio = (1.0f*width) / (1.0f*dstWidth);

		        // The output keeps about a third of the camera width, scaled into input pixels;
		        // e.g. 1920 wide gives 633.6, and at a ratio of 1.0 the output is 633 pixels wide.
		        float stripWidth = (float) (cameraResolutions.x*0.33);

		        float outputWidth = widthRatio*1.0f*stripWidth;


		        output = Bitmap.createBitmap((int)outputWidth, input.getHeight(), Bitmap.Config.ARGB_8888);

		        //DrawDest
		        final Canvas canvas = new Canvas(output);

		        final Paint paint = new Paint();
		        paint.setFilterBitmap(true);
		        // The alpha makes the strip partly transparent, so it can be laid over the next
		        // image.
		        paint.setAlpha(StitchConstants.thresholdValue);

		        // The strip is taken from the right edge of the input, so the rightmost third goes
		        // into the output.
		        float srcLeft=input.getWidth()-(int)outputWidth;
		        final Rect src = new Rect((int) srcLeft, 0, input.getWidth(), input.getHeight());
		        final RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());


		        canvas.drawBitmap(input, src, dst, paint);
		        Log.v("KM", "(" + srcLeft + ", 0 ," + input.getWidth()+ " , " + input.getHeight());
		        ByteArrayOutputStream out=new ByteArrayOutputStream();
		        // The full input is written to the cache file, not the cropped strip, so the saved
		        // part and the returned bitmap differ.
		        input.compress(Bitmap.CompressFormat.JPEG, 85, out);
		        
		        
		        
		        in =  new ByteArrayInputStream(out.toByteArray());
		        
		        
		        try (OutputStream outputStream = new FileOutputStream(saveFile)) {
		            copyStream(in,outputStream);
		        }
		    } catch (OutOfMemoryError oe) {
		        oe.printStackTrace();
		        // On out of memory the input is recycled, so the caller must not use the bitmap it
		        // passed in.
		        if (input != null) {
		            input.recycle();
		        }
		        /*
				 * Hint to the instance to call GC. It does not guarantee that GC will be called. However, it is likely to call GC.
				 * If it is not, SVM will try to call it later.
				 */
		        System.gc();
		    } catch (ConnectTimeoutException e) {
		    } catch (IOException e) {
		        e.printStackTrace();
		        output = null;
		    } catch (Exception e) {
		        e.printStackTrace();
		        output = null;
		    }finally{
		    	if(in!=null){
			        try {
			            in.close();
		
			        } catch (IOException e) {
			        }
		    	}
		    }
		}
		
		// Null here means the strip could not be built or its file could not be written.
		return output;

	}
	

	/**
	 * Load Bitmap from a given path and size
	 * 
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap loadBitmap(String path, int width, int height) {
		File file = new File(path);
		Bitmap input = null;
		if (file.exists()) {
			try {
				input = decodeSampledBitmap(file,width,height);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return input;

	}

	/**
	 * Picks the gallery folder in which saved images are stored
	 * 
	 * @return
	 */
	public File getSaveDirectory() {
		 File   dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		 File cameraDir = new File(dcimDir, "Camera");
	    	
		    // With no DCIM/Camera folder, the DCIM subfolder holding the most entries is picked,
		    // skipping ".thumbnails" and "Facebook"; if none has any entries, Pictures is used.
		    if(!cameraDir.exists()||!cameraDir.isDirectory()) {
		    	
		        File[] folders = dcimDir.listFiles();
		        File selectedFolder = null;

		        if(folders != null && folders.length > 0) {
		            int count = 0;

		            for(File f : folders) {
		                if(f.isDirectory()) {
		                    // Folders with no entries never win, because count starts at 0 and the
		                    // test is strictly greater.
		                    if(f.listFiles().length  > count && !f.getName().equalsIgnoreCase(".thumbnails") && !f.getName().equalsIgnoreCase("Facebook")) {
		                        count = f.listFiles().length;
		                        selectedFolder = f;
		                    }
		                }
		            }

		        }
		        
		        
		        
		        if(selectedFolder==null){
		        	
		            File   picturesDir =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		            return picturesDir;
		        }
		        return selectedFolder;
		    }
		   
		return cameraDir;
	

	}


	public String cropBlackBorders(String path) {


		Bitmap bmp=loadBitmap(path, 1500, 1500);
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		/*
		 * Only the middle part of each edge is scanned, skipping 10% at both ends.
		 */

		int left;
		int right;
		int up;
		int down;

		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		left = 0;
		// The right and bottom limits start high and shrink toward the innermost non-black pixel
		// found on any row or column.
		right = 10000;
		up = 0;
		down = 10000;

		/*
		 * Naive solution with lot's of code repetition.
		 */

		for (int i = (int) (h * 0.10); i < h - (h * 0.10); i++) {
			for (int j = 0; j < w; j++) {
				// Only exact opaque black counts as border; near-black pixels from JPEG noise end
				// the scan.
				if (pixels[i * w + j] == Color.BLACK) {
					continue;
				}

				if (j > left) {
					left = j;
				}
				break;
			}

		}

		for (int iy = (int) (h * 0.10); iy < h - (h * 0.10); iy++) {
			// The scan stops at index 1, so column 0 is never checked from this side.
			for (int j = w - 1; j > 0; j--) {
				if (pixels[iy * w + j] == Color.BLACK) {
					continue;
				}
				if (j < right) {
					right = j;
				}
				break;

			}

		}

		for (int i = (int) (w * 0.10); i < w - (w * 0.10); i++) {
			for (int j = 0; j < h; j++) {
				if (pixels[j * w + i] == Color.BLACK) {
					continue;
				}
				if (j > up) {
					up = j;
				}
				break;

			}
		}

		// Both limits of this loop differ slightly from the top scan: it starts at w minus 10% and
		// stops before the lower 10% bound.
		for (int iy = w -  (int) (w * 0.10); iy > (int) (w * 0.10); iy--) {
			for (int j = h - 1; j > 0; j--) {
				if (pixels[j * w + iy] == Color.BLACK) {
					continue;
				}
				if (j < down) {
					down = j;
				}
				break;

			}

		}
		Rect cropRect = new Rect(left, up, right + 1, down + 1);
		
    	Log.e("KM","******Cropping Rect************************");
		Log.e("KM","w : "+ String.valueOf(cropRect.width())+ " h : " + String.valueOf(cropRect.height()));
		Log.e("KM","left: "+left+"top: "+up+"right: "+right+"bottom: "+down);
    	Log.e("KM","***************Bitmap**********************");
		Log.e("KM","w : "+ String.valueOf(w)+ " h : " + String.valueOf(h));
		
		Rect r=new Rect(0, 0, cropRect.width(), cropRect.height());
		// If a row or column is entirely black, the limits cross, and the width or height is zero
		// or negative, which createBitmap does not accept.
		Bitmap croppedBitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(croppedBitmap);

		c.drawBitmap(bmp, cropRect, r, null);


		// The source file is deleted only once the crop is saved; if saving fails it stays.
		String savedPath = saveToGallery(croppedBitmap);
		File origFile=new File(path);
		if(savedPath != null && origFile.exists()) {
			origFile.delete();
		}
		return savedPath;
	}

	public List<String> getSavedPaths(){
		return savedPaths;
	}


}

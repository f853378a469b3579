/*
 * Sets up the app-wide image loader once, when the process starts, and keeps a static reference to
 * the Application. The display options show a loader drawable while loading, cache in memory and
 * on disk, and scale images exactly. The configuration adds five loader threads, hash-code disk
 * file names and an in-memory cache.
 */
package com.km.twincamera.stitch;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application 
{
	public static final String TAG=ApplicationController.class.getSimpleName();

	private static ApplicationController instance=null;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Stored before the loader setup so the static field is set as early as possible in
		// process start.
		instance=this;
		StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
		// denyCacheImageMultipleSizesInMemory keeps one size per image in memory. 10485760 bytes
		// is 10 MiB (10 * 1024 * 1024).
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(5)
				.threadPriority(4).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCache(new LruMemoryCache(10485760))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(displayImageOptions)
				.build();

		// init must run before any ImageLoader use; Application.onCreate runs before any activity
		// starts.
		ImageLoader.getInstance().init(configuration);
	}

}

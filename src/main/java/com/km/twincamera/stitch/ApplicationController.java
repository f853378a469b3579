package com.km.twincamera.stitch;

import android.app.Application;

import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;

public class ApplicationController extends Application 
{
	public static final String TAG=ApplicationController.class.getSimpleName();

	private static ApplicationController instance=null;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		instance=this;
		// Cache folder name passed to the image loader setup; the names used here stand as they
		// are.
		e.a(getApplicationContext(), "UniversalImageLoader/Cache");
		c_2 displayImageOptions = new c_2.a()
				.a(R.drawable.loader)
				.a().b().a(d.EXACTLY)
				.c();
		
		e_2 configuration = new e_2.a(getApplicationContext())
				.a(5)
				.b(4).a()
				.a(new com.a.a.a.b.a.d())
				.a(new com.a.a.a.b.a.b(10485760))
				.a(new com.a.a.a.a.b.b())
				.a(displayImageOptions)
				.b();

		// The built configuration is applied once, when the application starts, before any
		// activity runs.
		d_2.a().a(configuration);
	}

}

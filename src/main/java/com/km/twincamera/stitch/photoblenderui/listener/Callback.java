/*
 * Declares a single callback with no arguments, fired when some work completes.
 */
package com.km.twincamera.stitch.photoblenderui.listener;

public interface Callback {
	void onComplete();

}

package com.km.twincamera.stitch.sidebyside.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers for streams
 */
public class IoUtils {
	/**
	 * Closes the stream, if there is one, ignoring a failure to close it.
	 */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				// A close failure is swallowed, so a close in a finally block cannot mask an
				// earlier error.
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}

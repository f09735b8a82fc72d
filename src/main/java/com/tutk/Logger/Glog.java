package com.tutk.Logger;

import android.util.Log;

/**
 * The app's logging entry, handed on to android.util.Log.
 */
public class Glog {

	/**
	 * Debug level; tag and message pass to Log.d unchanged.
	 */
	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void E(String tag, String msg) {
		Log.e(tag, msg);
	}
}

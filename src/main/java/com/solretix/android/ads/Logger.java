/*
 * Thin static wrappers over android.util.Log at debug, info and error levels.
 */
package com.solretix.android.ads;

import android.util.Log;

/**
 * 广告包自己的日志
 */
class Logger {

	static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

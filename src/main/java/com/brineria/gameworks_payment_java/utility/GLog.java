/*
 * Thin wrappers over android.util.Log at debug and error level; the one-argument LogError uses the
 * GameWorks tag.
 */
package com.brineria.gameworks_payment_java.utility;

public class GLog {
	public static final String DEBUG_TAG = "GameWorks";

	public static void Log(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void LogError(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void LogError(String msg) {
		android.util.Log.e(DEBUG_TAG, msg);
	}
}

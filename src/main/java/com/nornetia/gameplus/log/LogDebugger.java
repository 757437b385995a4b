/*
 * Static logging gate for the SDK: println, print and debug write only while the public enabled
 * flag is set, while error writes every time.
 */
package com.nornetia.gameplus.log;

import android.util.Log;

/**
 * 日志输出，GamePlus.setLogEnabled控制开关；error始终输出
 */
public class LogDebugger {
	private static final String TAG = "GamePlus";
	public static boolean enabled = false;

	public static void println(String msg) {
		if (enabled) {
			// String.valueOf turns a null message into the text null, so logging a null value
			// still works.
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void print(String msg) {
		if (enabled) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

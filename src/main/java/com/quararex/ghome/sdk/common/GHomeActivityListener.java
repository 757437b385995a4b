/*
 * Events that GHomeWXPayActivity forwards to its registered listener; each one passes the activity
 * itself so the listener can finish it.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;

/**
 * GHomeWXPayActivity的事件监听
 */
public interface GHomeActivityListener {

	public void onCreate(Activity activity);

	public void onNewIntent(Intent intent, Activity activity);
}

/*
 * Singleton that, while registered, closes GHomeWXPayActivity as soon as it is created or receives
 * a new intent. The pay methods register it before each payment, and destroy() unregisters it. It
 * reports no payment result itself, so the payment state has to come from the order status.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.content.Intent;

import com.nornetia.gameplus.log.LogDebugger;
import com.quararex.ghome.sdk.common.GHomeActivityListener;
import com.quararex.ghome.sdk.common.GHomeWXPayActivity;

/**
 * 微信支付返回处理：微信回到GHomeWXPayActivity时关闭它，支付结果以订单状态为准
 */
public class GHomeWXPayHandler implements GHomeActivityListener {

	private static GHomeWXPayHandler instance = null;

	/**
	 * Created on first use and then kept in the static field.
	 */
	public static GHomeWXPayHandler getInstance() {
		if (instance == null) {
			instance = new GHomeWXPayHandler();
		}
		return instance;
	}

	/**
	 * 支付前注册到GHomeWXPayActivity
	 */
	public void handle() {
		GHomeWXPayActivity.setWXPayListener(this);
	}

	/**
	 * 支付结束后注销
	 */
	public void destroy() {
		GHomeWXPayActivity.destroyWXPayListener();
	}

	public void onCreate(Activity activity) {
		LogDebugger.println("GHomeWXPayHandler onCreate");
		// Finishes the activity at once, so nothing of it stays on screen; onNewIntent does the
		// same.
		activity.finish();
	}

	public void onNewIntent(Intent intent, Activity activity) {
		LogDebugger.println("GHomeWXPayHandler onNewIntent");
		activity.finish();
	}
}

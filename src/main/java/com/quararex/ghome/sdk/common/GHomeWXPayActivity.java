/*
 * Forwards this activity's creation and new intents to a single static GHomeActivityListener set
 * by setWXPayListener. With no listener set, each callback only logs.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nornetia.gameplus.log.LogDebugger;

/**
 * 微信支付临时处理<br/>
 * 需要在manifest中添加配置
 */
public class GHomeWXPayActivity extends Activity {	
	
	/**
	 * 微信支付结果资源
	 */
	private static GHomeActivityListener listener =null;
	
	/**
	 * 设置微信支付结果资源
	 * @param wxPayListener
	 */
	public static void setWXPayListener(GHomeActivityListener wxPayListener) {
		// The field is static, so one listener serves every instance, and a later call replaces
		// the earlier listener.
		listener = wxPayListener;
		LogDebugger.println("GHomeWXPayActivity setWXPayListener");
	}
	
	/**
	 * 停止
	 */
	public static void destroyWXPayListener() {
		// After clearing, new launches of this activity forward nothing until another listener is
		// set.
		if (listener != null) {			
			listener = null;
		}
		LogDebugger.println("GHomeWXPayActivity destroyWXPayListener");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogDebugger.println("GHomeWXPayActivity onCreate listener="+listener);
		
		if (listener != null) {
			// The listener receives this instance, so it can act on the activity that was just
			// launched.
			listener.onCreate(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		LogDebugger.println("GHomeWXPayActivity onNewIntent");
		
		if (listener != null) {
			listener.onNewIntent(intent, this);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
				
		LogDebugger.println("GHomeWXPayActivity onDestroy");
	}	
	
}

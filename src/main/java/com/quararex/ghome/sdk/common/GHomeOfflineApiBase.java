/*
 * Common flow for standalone builds. initialize fills the channel fields through InitParams, sets
 * up GamePlus, and hands over to ChannelInit, whose return value becomes initFlag. login and both
 * pay overloads refuse with -10869611 until initFlag is true, then run the channel method on the
 * UI thread; pay also registers the WeChat pay handler first. For logout and destroy, the channel
 * method decides: true means the channel handled it, false runs the shared cleanup here.
 * getInitData reads assets through the activity kept by initialize.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.log.LogDebugger;
import com.quararex.ghome.sdk.GHomeWXPayHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 独立包的公共流程，渠道相关的部分由Channel*方法实现；Channel*返回false时由此类处理
 */
public abstract class GHomeOfflineApiBase extends GHomeApiBase {

	/**
	 * These fields are filled by InitParams, and the market code and channel version are passed to
	 * GamePlus during initialize.
	 */
	protected String CHANNEL_MARKET_CODE = "";
	protected String KEY = "";
	protected String ChannelSDKVersion = "";
	protected String gameId = "";
	protected String userid = "";
	protected boolean isLandscape = true;
	protected boolean initFlag = false;

	/**
	 * Set only in initialize. Before that, getInitData fails on the null activity inside its try
	 * and returns "".
	 */
	private Activity initActivity;

	/**
	 * 读取CP提供的assets/ghome/config.json，不存在时返回""
	 */
	public String getInitData() {
		try {
			InputStream is = initActivity.getAssets().open("ghome/config.json");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			// The file is decoded as UTF-8; a missing file or any read error is logged and gives
			// "".
			return new String(buffer, "UTF-8");
		} catch (Exception e) {
			LogDebugger.println("GHomeOfflineApiBase.getInitData() -> " + e);
			return "";
		}
	}

	@Override
	public String getChannelCode() {
		return CHANNEL_MARKET_CODE;
	}

	@Override
	public void initialize(final Activity activity, final String gameId, final Callback callback) {
		LogDebugger.println("GHomeOfflineApiBase.initialize() -> gameId=" + gameId);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// A repeated initialize only reports code 0 and does not run the channel setup
				// again.
				if (initFlag) {
					doCallback(activity, callback, 0, "", new HashMap<String, String>());
					return;
				}
				GHomeOfflineApiBase.this.gameId = gameId;
				initActivity = activity;
				InitParams();
				GamePlus.setSdkVersion("3.5.0.3");
				GamePlus.setChannelSdkVersion(ChannelSDKVersion);
				GamePlus.setMarketCode(CHANNEL_MARKET_CODE);
				GamePlus.my_initGame(activity, gameId);
				// 游戏在初始化回调里就可以登录；ChannelInit返回false时复原
				initFlag = true;
				initFlag = ChannelInit(activity, callback);
			}
		});
	}

	@Override
	public void destroy(Activity activity) {
		LogDebugger.println("GHomeOfflineApiBase.destroy()");
		// A channel returning true keeps the current state. false resets initFlag and userid, so
		// login and pay refuse until initialize runs again.
		if (!ChannelDestory(activity)) {
			initFlag = false;
			userid = "";
		}
	}

	@Override
	public void login(final Activity activity, final Callback callback) {
		LogDebugger.println("GHomeOfflineApiBase.login()");
		// Checked on the calling thread before posting, so the rejection callback runs on the
		// caller's thread.
		if (!initFlag) {
			doCallback(activity, callback, -10869611, Constants.getErrorMsg(-10869611), new HashMap<String, String>());
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ChannelLogin(activity, callback);
			}
		});
	}

	@Override
	public void logout(final Activity activity, final Callback callback) {
		LogDebugger.println("GHomeOfflineApiBase.logout()");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// true means the channel finished the logout and calls back itself. false clears
				// userid and uses GamePlus logout, whose result is reported with type 4.
				if (Channelogout(activity, callback)) {
					return;
				}
				userid = "";
				GamePlus.my_logout(activity, new LogoutCallback() {
					public void callback(int code, String message, Map<String, String> data) {
						doCallback(activity, callback, 4, message, "", code, message, data);
					}
				});
			}
		});
	}

	@Override
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId,
			final String extend, final Callback callback) {
		LogDebugger.println("GHomeOfflineApiBase.pay() ->orderId=" + orderId + " productId=" + productId);
		if (!initFlag) {
			doCallback(activity, callback, -10869611, Constants.getErrorMsg(-10869611), new HashMap<String, String>());
			return;
		}
		// Registered on the calling thread before each payment, before the channel pay is posted.
		GHomeWXPayHandler.getInstance().handle();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Product pay passes empty itemName and money to the channel.
				ChannelPay(activity, orderId, areaId, productId, "", "", extend, callback);
			}
		});
	}

	@Override
	public void pay(final Activity activity, final String orderId, final String areaId, final String itemName,
			final String money, final String extend, final Callback callback) {
		LogDebugger.println("GHomeOfflineApiBase.pay() ->orderId=" + orderId + " itemName=" + itemName + " money=" + money);
		if (!initFlag) {
			doCallback(activity, callback, -10869611, Constants.getErrorMsg(-10869611), new HashMap<String, String>());
			return;
		}
		GHomeWXPayHandler.getInstance().handle();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Amount pay passes an empty productId to the channel.
				ChannelOfflinePay(activity, orderId, areaId, "", itemName, money, extend, callback);
			}
		});
	}

	/**
	 * 设置渠道参数：CHANNEL_MARKET_CODE、KEY、ChannelSDKVersion、isLandscape
	 */
	public abstract void InitParams();

	/**
	 * The return value becomes initFlag, so returning true is what allows login and pay.
	 */
	public abstract boolean ChannelInit(Activity activity, Callback callback);

	/**
	 * true keeps initFlag and userid; false lets destroy clear them.
	 */
	public abstract boolean ChannelDestory(Activity activity);

	/**
	 * login ignores the return value, so the channel must call back itself.
	 */
	public abstract boolean ChannelLogin(Activity activity, Callback callback);

	/**
	 * true stops the shared logout, and the channel must then call back itself.
	 */
	public abstract boolean Channelogout(Activity activity, Callback callback);

	/**
	 * The return values of both pay methods are not checked here, so the channel reports the
	 * payment through the callback.
	 */
	public abstract boolean ChannelPay(Activity activity, String orderId, String areaId, String productId,
			String itemName, String money, String extend, Callback callback);

	public abstract boolean ChannelOfflinePay(Activity activity, String orderId, String areaId, String productId,
			String itemName, String money, String extend, Callback callback);

	public abstract String getChannleLoginUrl(String code, String cipher);

	public abstract String getChannelOrderUrl();
}

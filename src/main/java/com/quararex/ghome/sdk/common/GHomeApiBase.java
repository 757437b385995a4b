/*
 * Base implementation of IGHomeApi shared by channel builds. It provides static doCallback helpers
 * that log and then call the game's callback, empty lifecycle hooks, and default answers for
 * optional features. Unsupported features answer right away with -10869613 and its message, so a
 * channel that does not override them still calls back once. Some defaults chain to other methods:
 * the longer pay overload drops level and type, switchAccount runs logout then login, checkOrder
 * forwards the order-status result, and getTicket reads the stored login.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * IGHomeApi的公共实现：回调工具方法，以及渠道不需要的接口的默认处理
 */
public abstract class GHomeApiBase implements IGHomeApi {

	/**
	 * 回调CP，callback为空时不回调
	 */
	public static void doCallback(Activity activity, Callback callback, int code, String message, Map<String, String> data) {
		// The activity is not used here; a null callback is allowed, and then the call is only
		// logged.
		LogDebugger.println("GHomeApiBase.doCallback() -> code=" + code + ",message=" + message + ",data=" + data);
		if (callback != null) {
			callback.callback(code, message, data);
		}
	}

	/**
	 * 带类型的回调，type: 1初始化 2登录 3支付 4注销
	 */
	public static void doCallback(Activity activity, Callback callback, int type, String typeMessage, String extend,
			int code, String message, Map<String, String> data) {
		// type, typeMessage and extend are only logged; the game receives the same code, message
		// and data as with the short overload.
		LogDebugger.println("GHomeApiBase.doCallback() -> type=" + type + ",typeMessage=" + typeMessage + ",extend=" + extend);
		doCallback(activity, callback, code, message, data);
	}

	/**
	 * 先提示信息再回调
	 */
	public static void doToastAndCallback(Activity activity, Callback callback, int type, String typeMessage, String extend,
			int code, String message, Map<String, String> data) {
		// The toast shows the same message that is then handed to the callback.
		ToastUtil.showMessage(activity, message);
		doCallback(activity, callback, type, typeMessage, extend, code, message, data);
	}

	/**
	 * 暂不支持的接口
	 */
	protected static void notSupport(Activity activity, Callback callback) {
		doCallback(activity, callback, -10869613, Constants.getErrorMsg(-10869613), new HashMap<String, String>());
	}

	public void create(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
		// Bridges the two-argument hook to the one-argument one, so a subclass can override
		// either.
		onNewIntent(intent);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
	}

	public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		// false tells the activity the key was not consumed; onKeyUp does the same.
		return false;
	}

	public boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
		return false;
	}

	public void resume(Activity activity) {
	}

	public void pause(Activity activity) {
	}

	public void restart(Activity activity) {
	}

	public void start(Activity activity) {
	}

	public void stop(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onBackPressed(Activity activity) {
	}

	public void setGameEngine(String engine) {
	}

	public void setReleaseEnvironment(boolean is_release_environment) {
	}

	public void pay(Activity activity, String orderId, String areaId, String productId, String extend, String level,
			String type, Callback callback) {
		// level and type are dropped, and the call goes to the six-argument pay that subclasses
		// implement.
		pay(activity, orderId, areaId, productId, extend, callback);
	}

	/**
	 * 按金额支付
	 */
	public void pay(Activity activity, String orderId, String areaId, String itemName, String money, String extend,
			Callback callback) {
		// Paying by amount answers as unsupported unless a subclass overrides it.
		notSupport(activity, callback);
	}

	public void loginArea(Activity activity, String areaId, String roleId) {
	}

	public void loginArea(Activity activity, String areaId) {
	}

	public void showFloatIcon(Activity activity, boolean show, int position) {
	}

	public void checkOrder(final Activity activity, final Callback callback) {
		GamePlus.my_payCheckOrderStatus(activity, new PayCallback() {
			public void callback(int code, String message, Map<String, String> data) {
				// The order-status result reaches the game unchanged.
				doCallback(activity, callback, code, message, data);
			}
		});
	}

	/**
	 * 注销后重新登录
	 */
	public void switchAccount(final Activity activity, final Callback callback) {
		logout(activity, new Callback() {
			public void callback(int code, String message, Map<String, String> data) {
				// Login starts whatever logout reported, so a logout with a non-zero code still
				// leads to a login attempt.
				login(activity, callback);
			}
		});
	}

	public void reorder(Activity activity, Callback callback) {
		notSupport(activity, callback);
	}

	public void scanQRCode(Activity activity, String strRequest, Callback callback) {
		notSupport(activity, callback);
	}

	public void getProductConfig(Activity activity, Callback callback) {
		notSupport(activity, callback);
	}

	public void getAreaConfig(Activity activity, Callback callback) {
		notSupport(activity, callback);
	}

	public void getTicket(Activity activity, String areaId, String roleId, Callback callback) {
		// With no stored login this reports -10869607. Otherwise it returns ticket and userid with
		// code 0, with no server request.
		LoginInfoModel loginInfo = GamePlus.getLoginInfo(activity);
		if (loginInfo == null) {
			doCallback(activity, callback, -10869607, Constants.getErrorMsg(-10869607), new HashMap<String, String>());
		} else {
			Map<String, String> data = new HashMap<String, String>();
			data.put("ticket", loginInfo.getTicket());
			data.put("userid", loginInfo.getUserid());
			doCallback(activity, callback, 0, Constants.getErrorMsg(0), data);
		}
	}

	public void doExtend(Activity activity, int command, Map<String, String> params, Callback callback) {
		notSupport(activity, callback);
	}
}

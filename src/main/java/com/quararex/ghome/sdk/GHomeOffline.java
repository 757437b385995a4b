/*
 * Implements the channel hooks of GHomeOfflineApiBase as a lazily created singleton that logs in
 * as a guest with payment. InitParams fills the inherited channel fields. ChannelInit reads the
 * init data synchronously from getInitData and applies the same configuration keys to GamePlus and
 * Assembly as the online class. Login, payment and the order-status command all report through the
 * inherited doCallback. ChannelDestory and Channelogout do nothing and return false.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.content.Intent;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GlobalCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_guestLoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.AgreementUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.quararex.ghome.sdk.common.GHomeOfflineApiBase;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GHomeOffline extends GHomeOfflineApiBase {

	private static GHomeOffline instance = null;

	/**
	 * Assigned only false in this class, and passed to the guest-upgrade view.
	 */
	private static boolean isFullScreen = false;

	public static boolean isThirdLogin = false;

	/**
	 * Saved by ChannelLogin so that onNewIntent can call the inherited login again; both stay null
	 * until ChannelLogin runs.
	 */
	private Activity act;
	private IGHomeApi.Callback loginCallback;

	private static boolean hasLoginView = false;

	/**
	 * Same lazy singleton as GHome, with no locking.
	 */
	public static GHomeOffline getInstance() {
		if (instance == null) {
			instance = new GHomeOffline();
		}
		return instance;
	}

	/**
	 * The CHANNEL_MARKET_CODE set here is read by ChannelInit for the error-code request, and
	 * ChannelInit overwrites isLandscape from the configuration.
	 */
	@Override
	public void InitParams(){
		//全局变量此处一定要定义
		CHANNEL_MARKET_CODE = "A1";
		KEY = "";
		ChannelSDKVersion = "";
		//信通SDK初始化方向依托配置文件返回,此处手动设为横屏
		isLandscape = true;
	}

	/**
	 * Runs synchronously on the calling thread and returns true whether or not the configuration
	 * parses.
	 */
	@Override
	public boolean ChannelInit(final Activity activity, final IGHomeApi.Callback callback) {

		try {
			// The init data comes from the inherited getInitData rather than a network callback;
			// only the JSONObject constructor below can throw JSONException.
			String data = getInitData();
			LogDebugger.println("GHome.initialize() -> data=" + data);
			JSONObject mJson = new JSONObject(data);

			int intLogLevel = mJson.optInt("log_enable", 0);
			int intFullScreen = mJson.optInt("full_screen", 0);
			int intOrient = mJson.optInt("orientation", 1);

			int guestEnabled = mJson.optInt("guest_enable", 0);
			int adBanner_enable = mJson.optInt("adBanner_enable", 0);
			int showGAPPEnable = mJson.optInt("gapp_enable", 0);
			// Without a default, optInt yields 0 when the key is missing.
			int aliFastPay_enable = mJson.optInt("aliFastPay_enable");
			int needGetCode = mJson.optInt("needGetCode", 0);
			int smsLogin_enable = mJson.optInt("smsLogin_enable", 0);
			int debug_enable = mJson.optInt("debug_enable", 0);
			int smsCodeLoginEnable = mJson.optInt("smsCodeLoginEnable", 0);
			int accountAppLogin_enable = mJson.optInt("accountAppLogin_enable", 0);
			String accountAppPackageName = mJson.optString("accountAppPackageName", "");
			String accountAppDownloadUrl = mJson.optString("accountAppDownloadUrl", "");
			String agreementVersion = mJson.optString("agreementVersion", "1.0.0");

			isFullScreen = false;
			// isLandscape is the negation of the portrait test, so any orientation other than
			// ScreenOrientation.Portrait means landscape.
			isLandscape = !(intOrient == ScreenOrientation.Portrait);

			GamePlus.setLogEnabled(intLogLevel == 1);
			LogDebugger.print("gameId = " + gameId
					+ " CHANNEL_MARKET_CODE = "
					+ CHANNEL_MARKET_CODE + " data="
					+ data);

			// These flags are enabled only by exactly 1, whereas adBanner_enable below is enabled
			// by any nonzero value.
			GamePlus.setGuestSubLoginEnable(guestEnabled == 1);

			GamePlus.setaliFastPay(aliFastPay_enable == 1);

			Assembly.smsLogin_enable = smsLogin_enable;
			Assembly.smsCodeLoginEnable = smsCodeLoginEnable;
			Assembly.showGAPPEnable = showGAPPEnable;
			Assembly.accountAppLogin_enable = accountAppLogin_enable;
			Assembly.accountAppPackageName = accountAppPackageName;
			Assembly.accountAppDownloadUrl = accountAppDownloadUrl;
			Assembly.agreementVersion = agreementVersion;

			if (mJson.has("smsCenterNo")) {
				GamePlus.setSmsCenter(activity, mJson.optString("smsCenterNo", ""));
			}

			// A non-numeric loadWaitTime is printed and skipped without aborting initialization.
			if (mJson.has("loadWaitTime")) {
				try {
					GamePlus.setLoadWaitTime(Integer.parseInt(mJson.optString("loadWaitTime", "")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Assembly.adBannerEnable = adBanner_enable != 0;

			if (debug_enable == 1) {
				GamePlus.MSG_PROFIX = "GT_";
				GamePlus.MSG_RESETPASS = "GTP#";
				GamePlus.MSG_GUESTUPDATE = "GTU#";
			}

			GamePlus.my_getErrorCode(activity,
					gameId, CHANNEL_MARKET_CODE, needGetCode == 1);

			if (AgreementUtil.isAgreementNeedUpdate(activity, Assembly.agreementVersion)) {
				GamePlus.my_updateAgreement(activity);
			}

			GamePlus.my_setGlobalCallback(new GlobalCallback(){
				@Override
				public void callback(Map<?, ?> data) {
					// Only the String value matches; a match clears hasLoginView and reports to
					// the init callback.
					if("-10869624".equals(data.get("code"))){
						hasLoginView = false;
						doCallback(activity, callback, 1, "", new HashMap<String, String>());
					}
				}
			});

			doCallback(activity, callback, 1,
					"初始化成功",
					"", 0,
					"初始化成功", new HashMap<String, String>());

		} catch (JSONException e) {
			// A parse failure still counts as success: initFlag is set and code 0 is reported, but
			// none of the GamePlus or Assembly settings above are applied.
			e.printStackTrace();
			LogDebugger.println("GHome.initialize() -> get config error but init success.gameId=" + gameId);
			initFlag = true;
			doCallback(activity, callback, 1,
					"初始化成功",
					"", 0,
					"初始化成功", new HashMap<String, String>());
			return true;

		}
		return true;
	}

	@Override
	public boolean ChannelDestory(Activity activity) {
		//信通SDK销毁时不调用任何接口
		return false;
	}

	@Override
	public boolean ChannelLogin(final Activity activity,
			final IGHomeApi.Callback callback) {
		// Saved before the guest login starts, so onNewIntent can repeat it later.
		act = activity;
		loginCallback = callback;
		//信通独立包接口登录接口调用如下
		GamePlus.my_guestLoginWithPay(activity, new my_guestLoginCallback(){
			@Override
			public void callback(Map<?, ?> data) {
				// The result map is built from GamePlus.getLoginInfo rather than from the
				// callback's own data. If no login info exists, success is still reported, with an
				// empty map.
				HashMap<String, String> dataTmp = new HashMap<String, String>();
				LoginInfoModel loginInfo = GamePlus.getLoginInfo(activity);
				if(loginInfo!=null) {
					dataTmp.put("ticket", loginInfo.getTicket());
					// The inherited userid field is updated together with the map entry.
					userid = loginInfo.getUserid();
					dataTmp.put("userid", userid);
				}
				doCallback(activity, callback, 2,
						"登录成功", "", 0,
						"登录成功", dataTmp);
			}
		});
		return true;
	}

	@Override
	public boolean Channelogout(final Activity activity,
			final IGHomeApi.Callback callback) {
		return false;
	}

	/**
	 * Only the product id path is used, and the WX pay handler is destroyed after each result is
	 * reported.
	 */
	@Override
	public boolean ChannelPay(final Activity activity, final String orderId,
			final String areaId, final String productId,
			final String itemName, String money, final String extend, final IGHomeApi.Callback callback) {
		//信通独立包接口充值接口调用如下
		GamePlus.my_payInGameProduct(activity, orderId, areaId, productId,
				extend, new PayCallback() {
					public void callback(int code, String message,
							Map<String, String> data) {
						doCallback(activity, callback, 3, message, "", code,
								message, data);
						GHomeWXPayHandler.getInstance().destroy();
					}
				});
		return true;
	}

	@Override
	public boolean ChannelOfflinePay(final Activity activity, final String orderId,
			final String areaId, final String productId,
			final String itemName, String money, final String extend,
			final IGHomeApi.Callback callback) {
		LogDebugger.println("GHomeOffline.pay() offline ->activity="
				+ activity + "callback=" + callback);
		// Offline payment always fails with code -1 and the not-supported message, and the WX pay
		// handler is destroyed immediately.
		doCallback(activity, callback, 3, "暂不支持话费支付", "", -1,
				"暂不支持话费支付", new HashMap<String, String>());
		GHomeWXPayHandler.getInstance().destroy();
		return true;
	}

	@Override
	public String getChannleLoginUrl(String code, String cipher) {
		return "";
	}

	@Override
	public String getChannelOrderUrl() {
		return "";
	}

	@Override
	public void onNewIntent(Intent intent) {
		LogDebugger.println("GHome.onNewIntent()");
		// The extra defaults to false; when it is true, the inherited login is called with the
		// activity and callback saved by ChannelLogin.
		GHomeOffline.isThirdLogin = intent.getBooleanExtra("thirdLogin", false);
		if (GHomeOffline.isThirdLogin) {
			login(act, loginCallback);
		}
	}


	@Override
	public void doExtend(final Activity activity, final int command, final Map<String, String> params, final IGHomeApi.Callback callback) {

		LogDebugger.println("GHome.doExtend() ->command=" + command + " params=" + params);

		// The base class sees every command first, but with a null callback, so only this method
		// answers the caller.
		super.doExtend(activity, command, params, null);
		Map<String, String> outMap = new HashMap<String, String>();
		outMap.put("doExtendRequestCommand", String.valueOf(command));

		// 1006: set market code
		if (command == EXTEND_COMMAND_SET_MARKET_CODE) {
			if (params == null) {
				doCallback(activity, callback, Integer.valueOf("-10869612"), ErrorCodeUtil.getMessageByErrorCode("-10869612", "参数错误"), new HashMap<String, String>());
			} else {
				String code = params.get("marketCode");

				GamePlus.setMarketCode(code);
				doCallback(activity, callback, Integer.valueOf("0"), ErrorCodeUtil.getMessageByErrorCode("0", "操作成功"), outMap);
			}
		// 1009: guest account upgrade
		} else if (command == EXTEND_COMMAND_GUEST_UPGRADE) {
			// Portrait is passed as the negation of isLandscape; a success code with null data
			// reports nothing.
			GamePlus.my_guestUpgradeView(activity, new LoginCallback() {
				public void callback(int code, String message,
						Map<String, String> data) {
					System.out.println("MyLoginCallback code " + code);
					if (code == 0) {
						if (data != null) {
							doCallback(activity, callback, Integer.valueOf("0"), ErrorCodeUtil.getMessageByErrorCode("0", "升级成功"), data);
						}
					} else {
						doCallback(activity, callback, code, ErrorCodeUtil.getMessageByErrorCode(String.valueOf(code), message), data);
					}
				}
			}, isFullScreen, !isLandscape);
		// 1010: check order status
		} else if(command == EXTEND_COMMAND_CHECK_ORDER) {
			LogDebugger.println("GHomeApiBase.doExtend() -> 校验订单接口0");
			// The order check runs on the UI thread and reports with the same first argument, 3,
			// that the payment callbacks use.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					GamePlus.my_payCheckOrderStatus(activity,new PayCallback() {
						@Override
						public void callback(int code, String message, Map<String, String> data) {
							LogDebugger.println("GamePlus.my_payCheckOrderStatus call");
							doCallback(activity, callback, 3, message, "", code,
									message, data);
						}
					});
				}
			});
		} else {
			// Any other command reports -10869613 together with outMap, which names the refused
			// command.
			doCallback(activity, callback, Integer.valueOf("-10869613"), ErrorCodeUtil.getMessageByErrorCode("-10869613", "暂不支持"), outMap);
		}
	}

}

/*
 * Adapts the IGHomeApi calls onto GamePlus through a lazily created singleton, and posts most of
 * the work to the activity's UI thread. initialize fetches remote configuration asynchronously,
 * copies its flags into GamePlus and Assembly statics, and registers a global callback; only then
 * does it set the static initFlag. login refuses to run until that flag is set, and destroy clears
 * it. The static hasLoginView flag allows one login view at a time. login remembers its activity
 * and callback so onNewIntent can replay it, and both pay forms bracket the payment with
 * GHomeWXPayHandler handle and destroy.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.content.Intent;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GlobalCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.AgreementUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.quararex.ghome.sdk.common.GHomeApiBase;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GHome extends GHomeApiBase {

	private static GHome instance = null;
	/**
	 * Set only after the configuration callback parses successfully, and cleared by destroy; while
	 * it is false, login reports an error instead of opening a view.
	 */
	private static boolean initFlag = false;
	/**
	 * Forced to false whenever configuration is applied, and passed to both the login view and the
	 * guest-upgrade view.
	 */
	private static boolean isFullScreen = false;
	private static boolean isPortrait = false;
	/**
	 * Sent with the configuration and error-code requests, and returned unchanged by
	 * getChannelCode.
	 */
	private static final String CHANNEL_MARKET_CODE = "A1";
	/**
	 * Overwritten from the thirdLogin intent extra on every onNewIntent call.
	 */
	public static boolean isThirdLogin = false;

	/**
	 * Both fields are replaced on every login call before the initialization check, so onNewIntent
	 * replays the most recent attempt even if it failed.
	 */
	private Activity act;
	private IGHomeApi.Callback loginCallback;

	/**
	 * True from the moment a login view is requested until it reports code 0 or -100, or until the
	 * global callback sees its code; while it is true, further login calls only log.
	 */
	private static boolean hasLoginView = false;

	/**
	 * Creates the instance on the first call and returns the same one afterwards, with no locking.
	 */
	public static GHome getInstance() {
		if (instance == null) {
			instance = new GHome();
		}
		return instance;
	}

	/**
	 * Returns at once, and all work runs on the UI thread. A call after initialization has
	 * succeeded only reports code 0 with an empty message and does not contact GamePlus again.
	 */
	@Override
	public void initialize(final Activity activity, final String gameId,
			final IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.initialize() -> gameId=" + gameId);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (initFlag) {
					doCallback(activity, callback, 0, "", new HashMap<String, String>());
				} else {
					try {
						GamePlus.setSdkVersion("3.5.0.3");
						GamePlus.my_initGame(activity, gameId);
						// The request is asynchronous, so initFlag is still false when initialize
						// returns; all remaining setup runs in this callback.
						GamePlus.my_getAppConfiguration(activity,
								CHANNEL_MARKET_CODE, new ConfigurationCallback() {
									public void callback(int code,
											String message, String data) {
										try {
											LogDebugger.println("GHome.initialize() -> data=" + data);
											// The constructor is the only call in this block that
											// can throw JSONException, so on a parse failure none
											// of the settings below are applied.
											JSONObject mJson = new JSONObject(data);

											// Missing keys fall back to the given defaults: 1 for
											// orientation and 0 for every other flag.
											int intLogLevel = mJson.optInt("log_enable", 0);
											int intFullScreen = mJson.optInt("full_screen", 0);
											int intOrient = mJson.optInt("orientation", 1);

											int guestEnabled = mJson.optInt("guest_enable", 0);
											int adBanner_enable = mJson.optInt("adBanner_enable", 0);
											int showGAPPEnable = mJson.optInt("gapp_enable", 0);
											// Without a default, optInt yields 0 when the key is
											// missing or is not a number.
											int aliFastPay_enable = mJson.optInt("aliFastPay_enable");
											int needGetCode = mJson.optInt("needGetCode", 0);
											int smsLogin_enable = mJson.optInt("smsLogin_enable", 0);
											int debug_enable = mJson.optInt("debug_enable", 0);
											int smsCodeLoginEnable = mJson.optInt("smsCodeLoginEnable", 0);
											int accountAppLogin_enable = mJson.optInt("accountAppLogin_enable", 0);
											String accountAppPackageName = mJson.optString("accountAppPackageName", "");
											String accountAppDownloadUrl = mJson.optString("accountAppDownloadUrl", "");
											String agreementVersion = mJson.optString("agreementVersion", "1.0.0");

											// Full screen is forced off whatever full_screen says;
											// portrait holds only when orientation equals
											// ScreenOrientation.Portrait.
											isFullScreen = false;
											isPortrait = intOrient == ScreenOrientation.Portrait;

											GamePlus.setLogEnabled(intLogLevel == 1);
											LogDebugger.print("gameId = " + gameId
															+ " CHANNEL_MARKET_CODE = "
															+ CHANNEL_MARKET_CODE + " data="
															+ data);

											// These flags are enabled only by exactly 1; a value
											// of 2, for example, disables them.
											GamePlus.setGuestSubLoginEnable(guestEnabled == 1);

											GamePlus.setaliFastPay(aliFastPay_enable == 1);

											// The raw values are stored as Assembly statics, and
											// agreementVersion is read back by the agreement check
											// below.
											Assembly.smsLogin_enable = smsLogin_enable;
											Assembly.smsCodeLoginEnable = smsCodeLoginEnable;
											Assembly.showGAPPEnable = showGAPPEnable;
											Assembly.accountAppLogin_enable = accountAppLogin_enable;
											Assembly.accountAppPackageName = accountAppPackageName;
											Assembly.accountAppDownloadUrl = accountAppDownloadUrl;
											Assembly.agreementVersion = agreementVersion;

											// setSmsCenter is called only when the key is present.
											if (mJson.has("smsCenterNo")) {
												GamePlus.setSmsCenter(activity, mJson.optString("smsCenterNo", ""));
											}

											// loadWaitTime is read as a string and then parsed: a
											// JSON number 5 becomes "5" and then 5. A value such
											// as "abc" throws, is printed and is skipped without
											// aborting initialization.
											if (mJson.has("loadWaitTime")) {
												try {
													GamePlus.setLoadWaitTime(Integer.parseInt(mJson.optString("loadWaitTime", "")));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											// Unlike the flags above, any nonzero value enables
											// the banner, so 2 counts as on.
											Assembly.adBannerEnable = adBanner_enable != 0;

											// When debug_enable is 1, the three message prefixes
											// are replaced; otherwise they keep their current
											// values.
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

											// Set before the success report, so a login started
											// from inside that callback passes the check.
											initFlag = true;

											GamePlus.my_setGlobalCallback(new GlobalCallback(){
												@Override
												public void callback(Map<?, ?> data) {
													// data.get returns an Object, so only the String
													// "-10869624" matches and an Integer with the same
													// digits does not. A match releases the login-view
													// lock and reports to the initialize callback.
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
											e.printStackTrace();
											// A parse failure shows a toast and reports -10869610
											// with the exception message; initialize can be
											// retried because initFlag is still false.
											doToastAndCallback(activity, callback, 1,
													"初始化失败:" + e.getMessage(), "", -10869610, "初始化失败", new HashMap<String, String>());
										}
									}
								});
					} catch (Exception e) {
						// Catches exceptions thrown synchronously while initialization is being
						// started, before any configuration arrives.
						e.printStackTrace();
						doToastAndCallback(activity, callback, 1,
								"初始化失败:" + e.getMessage(), "", -10869610, "初始化失败", new HashMap<String, String>());
					}
				}
			}
		});
	}

	/**
	 * Clears only initFlag, and does so on the UI thread, so the flag may still be true just after
	 * destroy returns; hasLoginView is left as it is.
	 */
	@Override
	public void destroy(Activity activity) {
		LogDebugger.println("GHome.destroy()");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				initFlag = false;

				LogDebugger.println("GHome.destroy() -> end");
			}
		});

	}

	@Override
	public void login(final Activity activity, final IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.login()");
		this.act = activity;
		this.loginCallback = callback;
		if (!initFlag) {
			// No view opens here; the caller receives -10869611.
			doCallback(activity, callback, Integer.valueOf("-10869611"), "没有初始化", new HashMap<String, String>());
		} else {
			// A repeat call while a view is open reaches no callback; the open view still reports
			// to the callback of the call that opened it.
			if (hasLoginView) {
				LogDebugger.println("login view existed");
			} else {
				// Set on the calling thread before posting, so a second call that arrives before
				// the Runnable runs is already blocked.
				hasLoginView = true;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						GamePlus.my_loginView(activity, new LoginCallback() {

							public void callback(int code, String message,
									Map<String, String> data) {
								// Only codes 0 and -100 release the lock and reach the caller; any
								// other code is dropped here and the lock stays set.
								if (code == 0 || code == -100) {
									hasLoginView = false;
									doCallback(activity, callback, 2, message, "",
											code, message, data);
								}
							}

						}, isFullScreen, isPortrait);
					}
				});
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		LogDebugger.println("GHome.onNewIntent()");
		// The extra defaults to false; when it is true, login is replayed with the activity and
		// callback saved by the last login call.
		GHome.isThirdLogin = intent.getBooleanExtra("thirdLogin", false);
		if (GHome.isThirdLogin) {
			login(act, loginCallback);
		}
	}

	@Override
	public void logout(final Activity activity, final IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.logout()");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GamePlus.my_logout(activity, new LogoutCallback() {
					public void callback(int code, String message,
							Map<String, String> data) {
						doCallback(activity, callback, 4, message, "", code,
								message, data);
					}
				});
			}
		});
	}

	@Override
	public void pay(final Activity activity, final String orderId,
			final String areaId, final String productId, final String extend,
			final IGHomeApi.Callback callback) {
		// The handler is started on the calling thread before the payment and destroyed in the
		// callback once the result has been reported.
		GHomeWXPayHandler.getInstance().handle();
		LogDebugger.println("GHome.pay() ->orderId=" + orderId + " areaId="
				+ areaId + " productId=" + productId + " extend=" + extend);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GamePlus.my_payInGameProduct(activity, orderId, areaId, productId,
						extend, new PayCallback() {
							public void callback(int code, String message,
									Map<String, String> data) {
								doCallback(activity, callback, 3, message, "", code,
										message, data);
								GHomeWXPayHandler.getInstance().destroy();
							}
						});
			}
		});
	}

	@Override
	public void pay(final Activity activity, final String orderId,
			final String areaId, final String itemName, final String money,
			final String extend, final IGHomeApi.Callback callback) {
		GHomeWXPayHandler.getInstance().handle();
		LogDebugger.println("GHome.pay() ->orderId=" + orderId + " areaId="
				+ areaId + " itemName=" + itemName + " money=" + money
				+ " extend=" + extend);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GamePlus.my_payInGameMoney(activity, orderId, areaId, itemName,
						money, extend, new PayCallback() {
							public void callback(int code, String message,
									Map<String, String> data) {
								doCallback(activity, callback, 3, message, "", code,
										message, data);
								GHomeWXPayHandler.getInstance().destroy();
							}
						});
			}
		});
	}

	@Override
	public void doExtend(final Activity activity, final int command, final Map<String, String> params, final IGHomeApi.Callback callback) {

		LogDebugger.println("GHome.doExtend() ->command=" + command + " params=" + params);

		// The base class sees the command first, but with a null callback, so only this method
		// answers the caller.
		super.doExtend(activity, command, params, null);
		Map<String, String> outMap = new HashMap<String, String>();
		// This map goes out with the market-code success and with the unsupported reply, and it
		// echoes the command as text: 1006 becomes "1006".
		outMap.put("doExtendRequestCommand", String.valueOf(command));

		// 1006: set market code
		if (command == EXTEND_COMMAND_SET_MARKET_CODE) {
			// A null map reports -10869612 with an empty map; ErrorCodeUtil supplies the message
			// and falls back to the given text.
			if (params == null) {
				doCallback(activity, callback, Integer.valueOf("-10869612"), ErrorCodeUtil.getMessageByErrorCode("-10869612", "参数错误"), new HashMap<String, String>());
			} else {
				// A map without marketCode passes null to setMarketCode and still reports success.
				String code = params.get("marketCode");

				GamePlus.setMarketCode(code);
				doCallback(activity, callback, Integer.valueOf("0"), ErrorCodeUtil.getMessageByErrorCode("0", "操作成功"), outMap);
			}
		// 1009: guest account upgrade
		} else if (command == EXTEND_COMMAND_GUEST_UPGRADE) {
			GamePlus.my_guestUpgradeView(activity, new LoginCallback() {
				public void callback(int code, String message,
						Map<String, String> data) {
					System.out.println("MyLoginCallback code " + code);
					// Code 0 with null data reports nothing. Any other code is forwarded with a
					// message looked up by the code's text, falling back to the SDK's message.
					if (code == 0) {
						if (data != null) {
							doCallback(activity, callback, Integer.valueOf("0"), ErrorCodeUtil.getMessageByErrorCode("0", "升级成功"), data);
						}
					} else {
						doCallback(activity, callback, code, ErrorCodeUtil.getMessageByErrorCode(String.valueOf(code), message), data);
					}
				}
			}, isFullScreen, isPortrait);
		} else {
			// Unknown commands report -10869613 together with outMap, which names the refused
			// command.
			doCallback(activity, callback, Integer.valueOf("-10869613"), ErrorCodeUtil.getMessageByErrorCode("-10869613", "暂不支持"), outMap);
		}
	}

	@Override
	public String getChannelCode() {
		return CHANNEL_MARKET_CODE;
	}

	@Override
	public void scanQRCode(final Activity activity, String extend, IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.scanQRCode() ->activity=" + activity
				+ " , callback=" + callback);
		// The callback, activity and extend value reach the scan activity only through
		// QRCodeStaticField statics, because the intent carries no extras.
		QRCodeStaticField.qrcodeCallback = callback;
		QRCodeStaticField.qrcodeActivity = activity;
		QRCodeStaticField.qrcodeExtend = extend;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(activity, QRCodeScanActivity.class);
				activity.startActivity(intent);
			}
		});
	}
}

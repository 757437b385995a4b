/*
 * Static SDK entry point whose settings and session state (game id, market code, key, login info,
 * last order) live in static fields shared by every call. Each server call goes through request,
 * which first runs a handshake when Config.RANDOM_KEY is empty. It then calls post, which puts the
 * common fields and the call's key/value pairs into one form body, signs it and hands it to
 * GLRequestExecutor; the reply comes back on the main thread. Login state is cached in memory and
 * mirrored to SharedPreferences. Payment runs pay, then order, then queryOrder, and records
 * lastOrderId for later status checks.
 */
package com.nornetia.gameplus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;

import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.CheckPayOrderStatusCallback;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GlobalCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_fillRealInfoCallback;
import com.nornetia.gameplus.callback.my_guestLoginCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.callback.my_picCheckSmsSendCallback;
import com.nornetia.gameplus.callback.my_querySmallAccountCallback;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.callback.my_smallAccountLoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.AgreementUtil;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.SignUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.viewhodler.ActivateView;
import com.nornetia.gameplus.viewhodler.FillRealInfoView;
import com.nornetia.gameplus.viewhodler.GLoginDialog;
import com.nornetia.gameplus.viewhodler.ShowBoxSpannerable;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK入口：配置、登录界面、账号与支付接口。
 * 请求发往 Config.SERVER_URL + "/" + 接口名，每个请求带上gameid、deviceid、marketcode、sdkversion；
 * 还没有密钥时先握手。my_*Callback收到服务器返回的原始Map（网络或解析失败时为null）。
 */
public class GamePlus {

	/** 一键登录上行短信前缀 */
	public static String MSG_PROFIX = "GH_";
	/** 重置密码上行短信前缀 */
	public static String MSG_RESETPASS = "GHP#";
	/** 游客升级上行短信前缀 */
	public static String MSG_GUESTUPDATE = "GHU#";

	/**
	 * SharedPreferences key under which setLoginInfo writes the login JSON that getLoginInfo reads
	 * back.
	 */
	private static final String KEY_LOGIN_INFO = "gl_login_info";
	/**
	 * 62 letters and digits; handshake draws 24 of them with SecureRandom to make each key.
	 */
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * Sent as sdkversion in every request; stays "" until setSdkVersion is called.
	 */
	private static String sdkVersion = "";
	private static String channelSdkVersion = "";
	private static String marketCode = "";
	/**
	 * Sent as gameid in every request; it is "" until my_initGame runs.
	 */
	private static String gameId = "";
	private static Context appContext;
	private static boolean guestSubLoginEnable = false;
	private static boolean aliFastPay = false;
	private static boolean upgradeForLogin = false;
	private static String smsCenter = "";
	/** 支付后等待到账、上行短信发出后等待服务器收到的秒数 */
	private static int loadWaitTime = 10;
	private static GlobalCallback globalCallback;
	/**
	 * In-memory cache of the login. When null, getLoginInfo looks in SharedPreferences again, so
	 * it becomes non-null only once something has been saved.
	 */
	private static LoginInfoModel loginInfo;
	/** 最近一次下单得到的订单号 */
	private static String lastOrderId;

	/** 进行中的握手所用的密钥，没有握手进行时为null */
	private static String handshakeKey;

	/** 请求结果 */
	private interface Reply {
		/**
		 * data is the server's map with string values, or null when the network call or JSON
		 * parsing failed.
		 */
		void callback(Map<?, ?> data);
	}

	// ---------------------------------------------------------------- 设置

	public static void setSdkVersion(String version) {
		sdkVersion = version;
	}

	public static void setChannelSdkVersion(String version) {
		channelSdkVersion = version;
	}

	public static void setMarketCode(String code) {
		marketCode = code;
	}

	public static void setLogEnabled(boolean enabled) {
		// Switches logging for the whole process, since LogDebugger.enabled is static.
		LogDebugger.enabled = enabled;
	}

	public static void setGuestSubLoginEnable(boolean enable) {
		guestSubLoginEnable = enable;
	}

	public static boolean isGuestSubLoginEnable() {
		return guestSubLoginEnable;
	}

	public static void setaliFastPay(boolean enable) {
		aliFastPay = enable;
	}

	public static void setSmsCenter(Context context, String number) {
		smsCenter = number;
	}

	public static String getSmsCenter() {
		// Returns "" rather than null because setSmsCenter stores whatever it is given, null
		// included.
		return smsCenter == null ? "" : smsCenter;
	}

	public static void setLoadWaitTime(int seconds) {
		// Used by checkOrderStatus as its polling deadline in seconds; for example, 10 gives a
		// 10000 ms window.
		loadWaitTime = seconds;
	}

	public static int getLoadWaitTime() {
		return loadWaitTime;
	}

	/** 游客支付前是否先提示升级 */
	public static void setUpgradeForLogin(boolean upgrade) {
		upgradeForLogin = upgrade;
	}

	public static void my_setGlobalCallback(GlobalCallback callback) {
		globalCallback = callback;
	}

	public static GlobalCallback my_getGlobalCallback() {
		return globalCallback;
	}

	// ---------------------------------------------------------------- 初始化与配置

	public static void my_initGame(Activity activity, String gameid) {
		gameId = gameid;
		appContext = activity.getApplicationContext();
		LogDebugger.println("GamePlus.my_initGame gameId=" + gameid + " sdk=" + sdkVersion + " channelSdk=" + channelSdkVersion);
	}

	/**
	 * 取游戏配置；请求失败时data为""
	 */
	public static void my_getAppConfiguration(Activity activity, String marketcode, final ConfigurationCallback callback) {
		// The marketcode argument replaces the stored marketCode in this request's body, because
		// post puts params into the same map after the common fields.
		request(activity, "config", new Reply() {
			@Override
			public void callback(Map<?, ?> data) {
				if (data != null && "0".equals(data.get("code"))) {
					// A missing data field is passed on as "", so callers get "" both on failure
					// and when there is no data.
					callback.callback(0, message(data), data.get("data") == null ? "" : data.get("data").toString());
				} else {
					// code(data) gives -10869601 when data is null and -10869602 when the code is
					// not a number.
					callback.callback(code(data), message(data), "");
				}
			}
		}, "marketcode", marketcode);
	}

	/**
	 * fetch为true时取服务器下发的错误提示语，之后ErrorCodeUtil按它提示
	 */
	public static void my_getErrorCode(Activity activity, String gameid, String marketcode, boolean fetch) {
		// With fetch false no request is made, and ErrorCodeUtil keeps whatever messages it
		// already has.
		if (!fetch) {
			return;
		}
		request(activity, "errorcode", new Reply() {
			@Override
			public void callback(Map<?, ?> data) {
				// Nothing is reported to the caller. On a failed request the old error messages
				// stay in place; a failure while applying the new ones is only logged.
				if (data != null && "0".equals(data.get("code"))) {
					try {
						ErrorCodeUtil.setErrorCodes((String) data.get("data"));
					} catch (Exception e) {
						LogDebugger.error("GamePlus", "errorcode: " + e);
					}
				}
			}
		}, "gameid", gameid, "marketcode", marketcode);
	}

	/**
	 * 展示用户协议，同意后记录当前协议版本
	 */
	public static void my_updateAgreement(final Activity activity) {
		// Read before the dialog opens, so the version recorded is the one shown, even if
		// Assembly.agreementVersion changes while the box is up.
		final String version = Assembly.agreementVersion;
		ShowBoxSpannerable.showUI(activity,
				activity.getString(ResourceUtil.getStringId(activity, "gl_agreement_title")),
				new SpannableString(activity.getString(ResourceUtil.getStringId(activity, "gl_agreement_content"))),
				activity.getString(ResourceUtil.getStringId(activity, "gl_agreement_agree")),
				activity.getString(ResourceUtil.getStringId(activity, "gl_agreement_disagree")),
				new LoginCallback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						// Only code 0 records the version; any other result leaves the previously
						// agreed version as it was.
						if (code == 0) {
							AgreementUtil.setAgreedVersion(activity, version);
						}
					}
				}, ShowBoxSpannerable.ShowTwoBut);
	}

	// ---------------------------------------------------------------- 登录界面

	private static GLoginDialog showLoginDialog(Activity activity, LoginCallback callback, boolean portrait, String viewTag) {
		// Written to the global before the dialog is built, so the dialog sees the orientation,
		// and pay later reuses the last value for its upgrade prompt.
		Assembly.isPortrait = portrait;
		GLoginDialog dialog = new GLoginDialog(activity, ResourceUtil.getStyleId(activity, "gl_dialog_login"), callback, viewTag);
		dialog.show();
		return dialog;
	}

	public static void my_loginView(Activity activity, LoginCallback callback, boolean fullScreen, boolean portrait) {
		showLoginDialog(activity, callback, portrait, GLoginDialog.VIEW_TAG_CHOOSE_TYPE);
	}

	public static void my_guestUpgradeView(Activity activity, LoginCallback callback, boolean fullScreen, boolean portrait) {
		showLoginDialog(activity, callback, portrait, GLoginDialog.VIEW_TAG_CHECK_GUEST_LOGIN);
	}

	/**
	 * 激活界面；结束（0激活成功，-100关闭）时回调
	 */
	public static void my_activateView(Activity activity, final my_activateCodeCallback callback, boolean fullScreen, boolean portrait) {
		ActivateView.mloginInfo = null; // 不激活之前登录流程留下的账号
		showLoginDialog(activity, new LoginCallback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				// Intermediate results from the dialog are not forwarded, so the caller is called
				// back only when the view finishes.
				if (code == 0 || code == -100) {
					callback.callback(code, data);
				}
			}
		}, portrait, GLoginDialog.VIEW_TAG_ACTIVE);
	}

	// ---------------------------------------------------------------- 登录信息

	public static LoginInfoModel getLoginInfo(Context context) {
		// Stays null when SharedPreferences hold "" (nothing saved, or cleared by
		// setLoginInfo(null)), so the lookup is repeated on each call until a login is saved.
		if (loginInfo == null) {
			String json = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOGIN_INFO, "");
			if (!StringUtils.isEmpty(json)) {
				loginInfo = JsonUtils.bindData(json, LoginInfoModel.class);
			}
		}
		return loginInfo;
	}

	/**
	 * 保存登录信息（内存和SharedPreferences），null为清除
	 */
	public static void setLoginInfo(Context context, LoginInfoModel info) {
		// The memory copy is updated first, so the current process sees the new login even if
		// building the JSON fails. In that case "" is written and the login does not survive a
		// restart.
		loginInfo = info;
		String json = "";
		if (info != null) {
			try {
				JSONObject obj = new JSONObject();
				// Every non-static declared field is written under its own name, the same names
				// JsonUtils.bindData reads when getLoginInfo loads the JSON back.
				for (Field field : LoginInfoModel.class.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						obj.put(field.getName(), field.get(info));
					}
				}
				json = obj.toString();
			} catch (Exception e) {
				LogDebugger.error("GamePlus", "setLoginInfo: " + e);
			}
		}
		SharedPreferencesUtil.setSharedPreferences(context, KEY_LOGIN_INFO, json);
	}

	public static boolean isLogin(Context context) {
		return getLoginInfo(context) != null;
	}

	public static String getDeviceId(Context context) {
		return IMEIUtil.getDeviceIdAndroidId(context);
	}

	/**
	 * 注销：通知服务器并清除登录信息，回调0
	 */
	public static void my_logout(Activity activity, final LogoutCallback callback) {
		// Read before clearing so the logout request can still send the old userid and ticket;
		// both are "" if nobody was logged in.
		LoginInfoModel info = getLoginInfo(activity);
		// Cleared locally before the server answers, so the player is logged out even when the
		// request fails.
		setLoginInfo(activity, null);
		request(activity, "logout", new Reply() {
			@Override
			public void callback(Map<?, ?> data) {
				// Always reports code 0 and ignores the server's map, including null.
				callback.callback(0, "注销成功", new HashMap<String, String>());
			}
		}, "userid", info == null ? "" : info.getUserid(), "ticket", info == null ? "" : info.getTicket());
	}

	/**
	 * 游客登录，成功时保存登录信息
	 */
	public static void my_guestLoginWithPay(final Activity activity, final my_guestLoginCallback callback) {
		request(activity, "guestlogin", new Reply() {
			@Override
			public void callback(Map<?, ?> data) {
				if (data != null && "0".equals(data.get("code"))) {
					LoginInfoModel info = null;
					try {
						// The data field is decrypted with DESUtil.des3decrypt using the key from
						// the handshake that request made sure of before posting.
						info = JsonUtils.bindData(DESUtil.des3decrypt((String) data.get("data"), Config.RANDOM_KEY), LoginInfoModel.class);
					} catch (Exception e) {
						LogDebugger.error("GamePlus", "guestlogin: " + e);
					}
					// The login is saved only when the decrypted result is "0". The caller still
					// gets the raw map in every case, null included.
					if (info != null && "0".equals(info.getResult())) {
						setLoginInfo(activity, info);
					}
				}
				callback.callback(data);
			}
		});
	}

	// ---------------------------------------------------------------- 支付

	public static void my_payInGameProduct(Activity activity, String orderId, String areaId, String productId,
			String extend, PayCallback callback) {
		pay(activity, callback, "gameorder", orderId, "areaid", areaId, "productid", productId, "extend", extend);
	}

	public static void my_payInGameMoney(Activity activity, String orderId, String areaId, String itemName,
			String money, String extend, PayCallback callback) {
		pay(activity, callback, "gameorder", orderId, "areaid", areaId, "itemname", itemName, "money", money, "extend", extend);
	}

	/**
	 * 下单后查询一次订单状态：已支付回调0，未支付回调非0；data带order_id。
	 * 设置了setUpgradeForLogin(true)的游客先看到升级提示（升级或继续支付）。
	 */
	private static void pay(final Activity activity, final PayCallback callback, final String... params) {
		// With no login, -10869607 is returned at once and no request is sent.
		LoginInfoModel info = getLoginInfo(activity);
		if (info == null) {
			callback.callback(-10869607, ErrorCodeUtil.getMessageByErrorCode("-10869607", "请先登录"), new HashMap<String, String>());
		} else if (info.isGuest() && upgradeForLogin) {
			showLoginDialog(activity, new LoginCallback() {
				@Override
				public void callback(int code, String message, Map<String, String> data) {
					// Both 0 and 1 go on to place the order; results other than these and -100 are
					// ignored, so the payment just waits for a final choice.
					if (code == 0 || code == 1) {
						order(activity, callback, params);
					} else if (code == -100) {
						callback.callback(-100, "支付取消", new HashMap<String, String>());
					}
				}
			}, Assembly.isPortrait, GLoginDialog.VIEW_TAG_GUEST_UPGRADE_BEFORE_PAY);
		} else {
			order(activity, callback, params);
		}
	}

	/**
	 * Prepends userid to the caller's pairs. For example, 8 strings (gameorder, areaid, productid,
	 * extend with their values) become 10 with userid first, and post sends them after the four
	 * common fields.
	 */
	private static void order(final Activity activity, final PayCallback callback, String... params) {
		String[] all = new String[params.length + 2];
		all[0] = "userid";
		// The login is read again here because a guest upgrade shown just before may have replaced
		// it.
		all[1] = getLoginInfo(activity) == null ? "" : getLoginInfo(activity).getUserid();
		System.arraycopy(params, 0, all, 2, params.length);
		request(activity, "order", new Reply() {
			@Override
			public void callback(Map<?, ?> data) {
				// orderId is null when the request failed or its code is not "0"; then the caller
				// gets code(data) and message(data) with an empty map.
				String orderId = data != null && "0".equals(data.get("code")) ? JsonUtils.getValue((String) data.get("data"), "order_id") : null;
				if (orderId == null) {
					callback.callback(code(data), message(data), new HashMap<String, String>());
				} else {
					// Kept only for successful orders, so my_payCheckOrderStatus always queries
					// the most recent order that was created.
					lastOrderId = orderId;
					queryOrder(activity, orderId, callback);
				}
			}
		}, all);
	}

	/**
	 * 查询一次订单状态
	 */
	private static void queryOrder(Context context, final String orderId, final PayCallback callback) {
		request(context, "orderstatus", new Reply() {
			@Override
			public void callback(Map<?, ?> data) {
				// order_id is put into the map on every path, so the caller can tell which order
				// the answer belongs to even on failure.
				Map<String, String> result = new HashMap<String, String>();
				result.put("order_id", orderId);
				if (data == null || !"0".equals(data.get("code"))) {
					callback.callback(code(data), message(data), result);
				} else if ("1".equals(JsonUtils.getValue((String) data.get("data"), "status"))) {
					callback.callback(0, "支付成功", result);
				} else {
					callback.callback(-10869604, ErrorCodeUtil.getMessageByErrorCode("-10869604", "订单未支付"), result);
				}
			}
		}, "order_id", orderId);
	}

	/**
	 * 查询最近一次订单的状态（一次）
	 */
	public static void my_payCheckOrderStatus(Activity activity, PayCallback callback) {
		// lastOrderId is static and not saved, so after a restart there is no order to check until
		// a new one is placed.
		if (lastOrderId == null) {
			callback.callback(-10869612, "没有可查询的订单", new HashMap<String, String>());
		} else {
			queryOrder(activity, lastOrderId, callback);
		}
	}

	/**
	 * 反复查询订单状态，直到已支付或等待超过loadWaitTime秒
	 */
	public static void checkOrderStatus(Activity activity, String orderId, boolean portrait, CheckPayOrderStatusCallback callback) {
		// The multiplication is done in long (1000L); with loadWaitTime 10 and uptime 50000 the
		// deadline is 60000 ms.
		pollOrder(activity, orderId, SystemClock.uptimeMillis() + loadWaitTime * 1000L, callback);
	}

	private static void pollOrder(final Activity activity, final String orderId, final long deadline,
			final CheckPayOrderStatusCallback callback) {
		queryOrder(activity, orderId, new PayCallback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				// The deadline is checked after each answer, so the final callback carries the
				// last status seen, for example -10869604 when payment never arrived. The callback
				// fires only once.
				if (code == 0 || SystemClock.uptimeMillis() >= deadline) {
					callback.callback(code, message, data);
				} else {
					// The next query is scheduled 1 second after an answer, not after the previous
					// query started, so the number of attempts depends on how long each round trip
					// takes.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							pollOrder(activity, orderId, deadline, callback);
						}
					}, 1000);
				}
			}
		});
	}

	// ---------------------------------------------------------------- 密钥

	/**
	 * 生成新的24位密钥并与服务器握手，成功后保存到Config.RANDOM_KEY
	 */
	public static void my_handshake(Activity activity, my_handshakeCallback callback) {
		// The method reference adapts my_handshakeCallback to Reply; the caller gets the raw
		// handshake map, or null.
		handshake(activity, callback::callback);
	}

	/** 密钥过期（code "18"）时清除，下一次请求前重新握手 */
	public static void resetSecureKey() {
		Config.RANDOM_KEY = "";
	}

	/**
	 * Runs a handshake even if a key already exists; on success the new key replaces
	 * Config.RANDOM_KEY.
	 */
	private static void handshake(Context context, final Reply reply) {
		// 握手进行中时用同一把密钥再握手，免得服务器与本地各存一把
		if (handshakeKey == null) {
			SecureRandom random = new SecureRandom();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 24; i++) {
				sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
			}
			handshakeKey = sb.toString();
		}
		// Copied to a final local because handshakeKey is cleared when the answer arrives, but
		// this call must still commit the key it sent.
		final String key = handshakeKey;
		// Calls post, not request, because request would start a handshake again while RANDOM_KEY
		// is still empty.
		post(context, "handshake", new Reply() {
			@Override
			public void callback(Map<?, ?> data) {
				// The key becomes active only after the server accepts it; on failure RANDOM_KEY
				// keeps its previous value.
				if (data != null && "0".equals(data.get("code"))) {
					Config.RANDOM_KEY = key;
				}
				// Cleared on success and failure alike, so the next handshake after this one
				// finishes makes a fresh key.
				handshakeKey = null;
				reply.callback(data);
			}
		}, "key", key);
	}

	// ---------------------------------------------------------------- 账号接口（返回原始Map）

	public static void my_isRegister(Activity activity, my_isRegisterCallback callback, String phone) {
		// Each call below only adds its own pairs; the callback gets the server's map untouched,
		// or null on network or parse failure.
		request(activity, "isregister", callback::callback, "phone", phone);
	}

	public static void my_requestSmsCode(Activity activity, my_requestSmsCodeCallback callback, String phone, String type) {
		request(activity, "smscode", callback::callback, "phone", phone, "type", type);
	}

	public static void my_picCheckSmsSend(Activity activity, my_picCheckSmsSendCallback callback, String picCode, String guid, String phone) {
		request(activity, "piccheck", callback::callback, "piccode", picCode, "guid", guid, "phone", phone);
	}

	/**
	 * 提交实名信息，账号为实名界面正在登录的账号
	 */
	public static void my_fillRealInfo(Activity activity, my_fillRealInfoCallback callback, String realName, String idCard) {
		// Uses FillRealInfoView.mloginInfo when set, otherwise the saved login; userid is "" when
		// neither exists.
		LoginInfoModel info = FillRealInfoView.mloginInfo != null ? FillRealInfoView.mloginInfo : getLoginInfo(activity);
		request(activity, "realinfo", callback::callback, "userid", info == null ? "" : info.getUserid(),
				"realname", realName, "idcard", idCard);
	}

	public static void my_querySmallAccount(Activity activity, my_querySmallAccountCallback callback, String userid) {
		request(activity, "smallaccounts", callback::callback, "userid", userid);
	}

	public static void my_smallAccountLogin(Activity activity, my_smallAccountLoginCallback callback, String accName) {
		request(activity, "smallaccountlogin", callback::callback, "accname", accName);
	}

	public static void my_login(Activity activity, my_loginCallback callback, String phone, String password) {
		request(activity, "login", callback::callback, "phone", phone, "password", password);
	}

	public static void my_smsLogin(Activity activity, my_loginCallback callback, String phone, String smsCode) {
		request(activity, "smslogin", callback::callback, "phone", phone, "smscode", smsCode);
	}

	public static void my_register(Activity activity, my_loginCallback callback, String phone, String smsCode, String password) {
		request(activity, "register", callback::callback, "phone", phone, "smscode", smsCode, "password", password);
	}

	public static void my_resetPassword(Activity activity, my_loginCallback callback, String phone, String smsCode, String password) {
		request(activity, "resetpwd", callback::callback, "phone", phone, "smscode", smsCode, "password", password);
	}

	public static void my_oneStepLogin(Activity activity, my_loginCallback callback, String token) {
		request(activity, "onestep", callback::callback, "token", token);
	}

	public static void my_guestUpgrade(Activity activity, my_loginCallback callback, String guestid, String phone, String smsCode) {
		request(activity, "guestupgrade", callback::callback, "guestid", guestid, "phone", phone, "smscode", smsCode);
	}

	public static void my_setPassword(Activity activity, my_loginCallback callback, String userid, String ticket, String password) {
		request(activity, "setpwd", callback::callback, "userid", userid, "ticket", ticket, "password", password);
	}

	public static void my_activate(Activity activity, my_loginCallback callback, String userid, String activeCode) {
		request(activity, "activate", callback::callback, "userid", userid, "activecode", activeCode);
	}

	// ---------------------------------------------------------------- 请求

	/**
	 * 发送请求；还没有密钥时先握手，握手失败时把握手的结果交给reply
	 */
	private static void request(final Context context, final String endpoint, final Reply reply, final String... params) {
		// Keeps the order handshake-then-request. Concurrent calls made while RANDOM_KEY is empty
		// each start a handshake, and these share handshakeKey while one is in flight.
		if (StringUtils.isEmpty(Config.RANDOM_KEY)) {
			handshake(context, new Reply() {
				@Override
				public void callback(Map<?, ?> data) {
					if (data != null && "0".equals(data.get("code"))) {
						post(context, endpoint, reply, params);
					} else {
						// On handshake failure the endpoint is never called, and reply gets the
						// handshake's map (null on network failure) as though it were its own
						// answer.
						reply.callback(data);
					}
				}
			});
		} else {
			post(context, endpoint, reply, params);
		}
	}

	/**
	 * POST 公共参数 + params（键值交替），请求头sign = SignUtil.sign(请求数据)
	 */
	private static void post(Context context, String endpoint, final Reply reply, String... params) {
		// LinkedHashMap keeps the order of insertion, so the body string is the same each time and
		// the sign is computed over exactly what is sent. A param with a common key, such as
		// marketcode, replaces the value in its original place.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("gameid", gameId);
		map.put("deviceid", getDeviceId(context));
		map.put("marketcode", marketCode);
		map.put("sdkversion", sdkVersion);
		// Reads params as key/value pairs; a trailing key without a value is dropped. For example,
		// 3 strings send only the first pair.
		for (int i = 0; i + 1 < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Values are encoded with EncoderUtil and keys are sent as they are, so keys must
			// already be form-safe.
			sb.append(e.getKey()).append('=').append(EncoderUtil.encode(e.getValue()));
		}
		String postData = sb.toString();
		// Both outcomes go to the same reply, so each reply checks code "0" itself;
		// GLRequestExecutor delivers the answer on the main thread.
		GLRequestExecutor.doAsync(new GLPostRequest(Config.SERVER_URL + "/" + endpoint, postData, SignUtil.sign(postData)) {
			@Override
			protected void onSuccess(Map<?, ?> data) {
				reply.callback(data);
			}

			@Override
			protected void onFailure(Map<?, ?> data) {
				reply.callback(data);
			}
		});
	}

	/** 失败结果的错误码：网络失败-10869601，服务器错误码不是数字时-10869602 */
	private static int code(Map<?, ?> data) {
		// "18" gives 18. A missing code becomes the text "null" through String.valueOf and, like
		// "abc", gives -10869602.
		if (data == null) {
			return -10869601;
		}
		try {
			return Integer.parseInt(String.valueOf(data.get("code")));
		} catch (NumberFormatException e) {
			return -10869602;
		}
	}

	/**
	 * On a network failure the message comes from ErrorCodeUtil with the built-in text as its
	 * fallback; a reply without a message gives "".
	 */
	private static String message(Map<?, ?> data) {
		if (data == null) {
			return ErrorCodeUtil.getMessageByErrorCode("-10869601", "网络超时，请稍候再试");
		}
		return data.get("message") == null ? "" : data.get("message").toString();
	}
}

/*
 * Shared base for the login dialog's screens. It picks the portrait or landscape layout, blocks
 * overlapping requests through the dialog's processingFlag, turns each server reply into either an
 * error toast plus callback or decrypted data, and routes a parsed login to the next screen or to
 * successLogin. A request goes through begin() first, then a GamePlus call whose callback runs
 * replyData or loginInfo, then loginReply, and finally hides the progress. Uplink login keeps a
 * random token in the static token field and sends it by SMS. Once the send broadcast reports
 * success, it asks the server with that token until the answer stops being result "1" or the wait
 * runs out. Statics on other views (phoneNum, mloginInfo) carry data between screens.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.GeneralModel;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 登录对话框中新界面的公共部分：布局选择、接口返回处理、登录结果分发、上行短信
 */
public abstract class LoginViewHodler extends ViewHodler {

	/** 最近一次上行短信的token */
	protected static String token;

	/** 一次带上行短信token的请求（一键登录、短信升级） */
	protected interface UplinkRequest {
		/**
		 * Implementations hand the given callback straight to the GamePlus request, so askUplink
		 * can resend the same request with its own checking callback each round.
		 */
		void send(my_loginCallback callback);
	}

	protected LoginViewHodler(Activity context, int layoutId, LoginCallback logincallback, GLoginDialog _dialog) {
		super(context, layoutId, logincallback, _dialog);
	}

	/** 按横竖屏取布局 */
	protected static int layout(Activity act, String name) {
		// Appends "_portrait" to the resource name in portrait, so "gl_reset_password" becomes
		// "gl_reset_password_portrait"; both layouts must exist under those names.
		return ResourceUtil.getLayoutId(act, Assembly.isPortrait ? name + "_portrait" : name);
	}

	/** 请求前调用，正在请求时返回false */
	protected boolean begin() {
		// The flag lives on the dialog and is shared by every screen, so a tap while any request
		// is running is ignored; this method only sets the flag and never clears it.
		if (mydialog.processingFlag) {
			return false;
		}
		mydialog.processingFlag = true;
		mydialog.sendMessage(GLoginDialog.MSG_SHOW_PROGRESS);
		return true;
	}

	/**
	 * 接口返回的公共处理：失败时提示并回调，返回null；成功时返回解密后的data
	 */
	protected String replyData(Map<?, ?> data) {
		// A null map, or one with no code, is reported as a network timeout with -10869601.
		if (data == null || data.get("code") == null) {
			doToastAndCallback(Integer.valueOf("-10869601"),
					ErrorCodeUtil.getMessageByErrorCode("-10869601", "网络超时，请稍候再试"), new HashMap<String, String>());
			return null;
		}
		// Any code other than "0" is shown and passed back, with the server message as fallback
		// text; code "18" also resets the secure key before that.
		if (!"0".equals(data.get("code"))) {
			if ("18".equals(data.get("code"))) {
				GamePlus.resetSecureKey();
			}
			doToastAndCallback(Integer.valueOf(data.get("code").toString()),
					ErrorCodeUtil.getMessageByErrorCode(data.get("code").toString(), String.valueOf(data.get("message"))), new HashMap<String, String>());
			return null;
		}
		try {
			// Success returns the data field decrypted with Config.RANDOM_KEY. A decryption
			// failure yields "" rather than null, so callers go on as if the request succeeded
			// with empty data.
			return DESUtil.des3decrypt((String) data.get("data"), Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 返回登录信息（result不为"1"，升级时"2"也返回）；result为"1"或数据错误时提示并返回null */
	protected LoginInfoModel loginInfo(Map<?, ?> data) {
		String dataStr = replyData(data);
		if (dataStr == null) {
			return null;
		}
		LoginInfoModel info = JsonUtils.bindData(dataStr, LoginInfoModel.class);
		// Result "1" means failure here: its message is shown with code -10869602, and a null
		// binding shows the fixed text instead. Any other result, such as "2" on upgrade, is
		// returned.
		if (info == null || "1".equals(info.getResult())) {
			doToastAndCallback(Integer.valueOf("-10869602"), ErrorCodeUtil.getMessageByErrorCode("-10869602",
					info == null ? "请求数据错误" : info.getMessage()), new HashMap<String, String>());
			return null;
		}
		return info;
	}

	/** 记住登录的手机号，下次打开登录框时显示 */
	protected void savePhone(LoginInfoModel info, String phone) {
		// The phone is stored in three places: the model, the static read by the other screens,
		// and the gl_phone preference.
		info.setPhone(phone);
		LoginInputPasswordView.phoneNum = phone;
		SharedPreferencesUtil.setSharedPreferences(myact, "gl_phone", phone);
	}

	/**
	 * 所有登录接口的返回都在这里处理：激活、实名、小号、一键登录后设置密码，否则登录成功
	 */
	protected void loginReply(Map<?, ?> data, boolean oneStep) {
		// Checks run in a fixed order, so a reply that needs activation goes to activation even if
		// it also needs real-name info or small-account selection. Only the set-password branch
		// depends on oneStep.
		LoginInfoModel info = loginInfo(data);
		if (info == null) {
			return;
		}
		// Guests keep no phone. For other accounts the phone comes from the reply after a one-step
		// login, and from the typed number otherwise.
		if (!info.isGuest()) {
			// 一键登录没有输入手机号，用服务器返回的
			savePhone(info, oneStep ? info.getPhone() : LoginInputPasswordView.phoneNum);
		}
		if ("1".equals(info.getActivation())) {
			ActivateView.mloginInfo = info;
			switchViews(GLoginDialog.VIEW_TAG_ACTIVE);
		} else if ("1".equals(info.getRealInfo_status())) {
			FillRealInfoView.mloginInfo = info;
			switchViews(GLoginDialog.VIEW_TAG_REALINFO);
		} else if ("1".equals(info.getExtendAcc())) {
			SelectSmallAccountView.mloginInfo = info;
			switchViews(GLoginDialog.VIEW_TAG_SMALL_ACCOUNT);
		} else if (oneStep && "0".equals(info.getPwd_status())) {
			SetPasswordAndEnterGameView.mloginInfo = info;
			switchViews(GLoginDialog.VIEW_TAG_SETPASSWORD_AND_ENTERGAME);
		} else {
			mydialog.successLogin(info);
		}
	}

	protected my_loginCallback loginCallback(final boolean oneStep) {
		// The reply is handled before the progress is hidden, so the next screen is already in
		// place when the spinner goes away.
		return new my_loginCallback() {
			@Override
			public void callback(Map<?, ?> data) {
				loginReply(data, oneStep);
				mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
			}
		};
	}

	/** 设置密码，成功后进入nextView，nextView为null时登录成功 */
	protected void setPassword(final LoginInfoModel info, String password, final String nextView) {
		if (!begin()) {
			return;
		}
		GamePlus.my_setPassword(myact, new my_loginCallback() {
			@Override
			public void callback(Map<?, ?> data) {
				// When replyData fails, it has already shown the error. A reply whose result is
				// not "0" shows the server message and stays on this screen. Otherwise the flow
				// logs in or moves to nextView. The progress is hidden in every case.
				String dataStr = replyData(data);
				if (dataStr != null && !"0".equals(JsonUtils.getValue(dataStr, "result"))) {
					ToastUtil.showMessage(myact, JsonUtils.getValue(dataStr, "message"));
				} else if (dataStr != null && nextView == null) {
					mydialog.successLogin(info);
				} else if (dataStr != null) {
					switchViews(nextView);
				}
				mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
			}
		}, info.getUserid(), info.getTicket(), password);
	}

	/** 获取短信验证码，需要图形验证码时picView为true则进入图形验证码界面 */
	protected void requestSmsCode(String type, final boolean picView) {
		if (!begin()) {
			return;
		}
		GamePlus.my_requestSmsCode(myact, new my_requestSmsCodeCallback() {
			@Override
			public void callback(Map<?, ?> data) {
				String dataStr = replyData(data);
				if (dataStr != null) {
					// Result "1" shows the server message, and an empty checkCodeUrl means the
					// code was sent. A checkCodeUrl means a picture code is needed. With picView
					// true, the guid, url and next action are stored on InputPhoneView and the
					// graphic code screen opens; with picView false, only the message is shown.
					GeneralModel model = JsonUtils.bindData(dataStr, GeneralModel.class);
					if (model == null) {
						ToastUtil.showMessage(myact, "请求数据错误");
					} else if ("1".equals(model.getResult())) {
						ToastUtil.showMessage(myact, model.getMessage());
					} else if (TextUtils.isEmpty(model.getCheckCodeUrl())) {
						ToastUtil.showMessage(myact, "验证码已发送");
					} else if (picView) {
						InputPhoneView.nextAction = model.getNextAction();
						InputPhoneView.checkCodeGuid = model.getCheckCodeGuid();
						InputPhoneView.checkCodeUrl = model.getCheckCodeUrl();
						switchViews(GLoginDialog.VIEW_TAG_GRAPHIC_VER_CODE);
					} else {
						ToastUtil.showMessage(myact, model.getMessage());
					}
				}
				mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
			}
		}, LoginInputPasswordView.phoneNum, type);
	}

	/** 是否可以用上行短信（一键登录、短信升级） */
	protected static boolean uplinkEnable() {
		// Both the smsLogin_enable switch set to 1 and a non-empty SMS center number are required.
		return Assembly.smsLogin_enable == 1 && !TextUtils.isEmpty(GamePlus.getSmsCenter());
	}

	/** 发送上行短信到短信中心，发送结果由GLoginDialog的SENT_SMS_ACTION接收器转回当前界面 */
	protected void sendUplinkSms(String profix) {
		// The token is a fresh 32-character string (a random UUID without its four dashes). It is
		// kept in the static field so the send-result handler can reuse it, and each call replaces
		// the previous one.
		token = UUID.randomUUID().toString().replace("-", "");
		// The broadcast carries only the SENT_SMS_ACTION action, which is what the dialog's
		// receiver matches on.
		PendingIntent sent = PendingIntent.getBroadcast(myact, 0, new Intent("SENT_SMS_ACTION"), PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(GamePlus.getSmsCenter(), null, profix + token, sent, null);
	}

	/** 一键登录短信发送结果：发送成功后用token登录 */
	public void oneStepLoginResult(Context context, Intent intent, BroadcastReceiver receiver) {
		if (receiver.getResultCode() != Activity.RESULT_OK) {
			ToastUtil.showMessage(myact, "短信发送失败，请使用其他方式登录");
		} else if (begin()) {
			// The token is copied before checking starts, so a later sendUplinkSms cannot change
			// which token this login waits on.
			final String sent = token;
			// Waits up to GamePlus.getLoadWaitTime() seconds and finishes with the one-step login
			// callback, which also hides the progress.
			askUplink(callback -> GamePlus.my_oneStepLogin(myact, callback, sent), GamePlus.getLoadWaitTime(), loginCallback(true));
		}
	}

	/**
	 * 发出请求；服务器还没收到上行短信（result为"1"）时每秒再问一次，最多等seconds秒，最后的返回交给done
	 */
	protected void askUplink(UplinkRequest request, int seconds, my_loginCallback done) {
		// Turns seconds into an absolute uptime deadline: with seconds 10 and uptime 50000 ms, the
		// deadline is 60000 ms. uptimeMillis is not moved by wall-clock changes.
		askUplink(request, SystemClock.uptimeMillis() + seconds * 1000L, done);
	}

	private void askUplink(final UplinkRequest request, final long deadline, final my_loginCallback done) {
		request.send(new my_loginCallback() {
			@Override
			public void callback(Map<?, ?> data) {
				// Retries only while the server says the request is pending and the deadline has
				// not passed. A reply arriving after the deadline goes to done, pending or not.
				// Each retry waits 1000 ms on the main looper, so a 10 second wait allows about
				// ten further requests.
				if (uplinkPending(data) && SystemClock.uptimeMillis() < deadline) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							askUplink(request, deadline, done);
						}
					}, 1000);
				} else {
					done.callback(data);
				}
			}
		});
	}

	private static boolean uplinkPending(Map<?, ?> data) {
		// Pending means code "0" with decrypted result "1". Any other reply, or a decryption
		// error, counts as not pending, so the reply goes to done, where replyData reports it.
		if (data == null || !"0".equals(data.get("code"))) {
			return false;
		}
		try {
			return "1".equals(JsonUtils.getValue(DESUtil.des3decrypt((String) data.get("data"), Config.RANDOM_KEY), "result"));
		} catch (Exception e) {
			return false;
		}
	}
}

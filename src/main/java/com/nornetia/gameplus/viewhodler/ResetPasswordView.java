/*
 * One screen serves three actions, chosen by two statics set before it opens. With isSmsLogin it
 * logs in by SMS code and hides the password box; otherwise it resets the password when
 * isregistered is true, or registers when it is false. The get-code button requests the matching
 * code type and may open the picture-code screen. The login button checks the input, calls
 * begin(), and sends the request, whose reply goes through loginCallback(false).
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

/**
 * @description 输入短信验证码（和密码）：验证码登录、重置密码或注册
 */
public class ResetPasswordView extends LoginViewHodler implements View.OnClickListener {
	/** 短信验证码登录，不需要密码 */
	public static boolean isSmsLogin = false;
	/** 手机号已注册：重置密码，否则注册 */
	public static boolean isregistered = false;

	/** 验证码类型：注册、重置密码、验证码登录 */
	private static final String TYPE_REGISTER = "1";
	/**
	 * Code type sent for an already registered number; the SMS-login type comes from
	 * InputPhoneView instead.
	 */
	private static final String TYPE_RESET = "2";

	private EditText mCode;
	private EditText mPassword;

	public ResetPasswordView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_reset_password"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		mCode = (EditText) mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_sms_code"));
		mPassword = (EditText) mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_login_password"));
		// The password box is hidden, not removed, so mPassword is still non-null in onClick and
		// its text is simply ignored for SMS login.
		mPassword.setVisibility(isSmsLogin ? View.GONE : View.VISIBLE);
		((TextView) mydialog.findViewById(ResourceUtil.getId(myact, "gl_txt_title"))).setText("验证码将发送至" + LoginInputPasswordView.phoneNum);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_get_code")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_login")).setOnClickListener(this);
	}

	/** 短信中读取到的验证码 */
	public void setsmsCode(String code) {
		if (mCode != null) {
			mCode.setText(code);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(myact, "gl_btn_close")) {
			gobackView();
		} else if (id == ResourceUtil.getId(myact, "gl_btn_get_code")) {
			requestSmsCode(isSmsLogin ? InputPhoneView.TYPE_SMS_LOGIN : isregistered ? TYPE_RESET : TYPE_REGISTER, true);
		} else if (id == ResourceUtil.getId(myact, "gl_btn_login")) {
			// Only the code is trimmed; the password is sent as typed, spaces included.
			String code = mCode.getText().toString().trim();
			String password = mPassword.getText().toString();
			if (StringUtils.isNull(code)) {
				ToastUtil.showMessage(myact, "请输入验证码");
			} else if (!isSmsLogin && StringUtils.isNull(password)) {
				ToastUtil.showMessage(myact, "请输入密码");
			} else if (begin()) {
				// The phone is the number stored by the earlier screen, not one read from this
				// layout.
				String phone = LoginInputPasswordView.phoneNum;
				if (isSmsLogin) {
					GamePlus.my_smsLogin(myact, loginCallback(false), phone, code);
				} else if (isregistered) {
					GamePlus.my_resetPassword(myact, loginCallback(false), phone, code, password);
				} else {
					GamePlus.my_register(myact, loginCallback(false), phone, code, password);
				}
			}
		}
	}
}

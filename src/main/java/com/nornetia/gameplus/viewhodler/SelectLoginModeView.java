/*
 * Entry screen listing the login modes. The SMS login button is shown only when
 * Assembly.smsCodeLoginEnable is 1, and the guest button only when
 * GamePlus.isGuestSubLoginEnable() is true. Every click records on the dialog whether register or
 * SMS login was chosen, and clears restpw, before switching screens, so later screens read the
 * mode from the dialog. Guest login runs directly from this screen through loginReply.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_guestLoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.Map;

/**
 * @description 选择登录方式：密码登录、验证码登录、注册、游客登录
 */
public class SelectLoginModeView extends LoginViewHodler implements View.OnClickListener {

	public SelectLoginModeView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_select_login_mode"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		Button smsLogin = (Button) mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_sms_login"));
		Button guestLogin = (Button) mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_guest_login"));
		smsLogin.setVisibility(Assembly.smsCodeLoginEnable == 1 ? View.VISIBLE : View.GONE);
		guestLogin.setVisibility(GamePlus.isGuestSubLoginEnable() ? View.VISIBLE : View.GONE);
		smsLogin.setOnClickListener(this);
		guestLogin.setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_password_login")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_register")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Set on every click, close included, so a mode left over from an earlier visit is
		// cleared.
		mydialog.register = id == ResourceUtil.getId(myact, "gl_btn_register");
		mydialog.smsLogin = id == ResourceUtil.getId(myact, "gl_btn_sms_login");
		mydialog.restpw = false;
		if (id == ResourceUtil.getId(myact, "gl_btn_close")) {
			gobackView();
		} else if (id == ResourceUtil.getId(myact, "gl_btn_password_login")) {
			switchViews(GLoginDialog.VIEW_TAG_INPUT_PASSWORD);
		} else if (mydialog.register || mydialog.smsLogin) {
			switchViews(GLoginDialog.VIEW_TAG_INPUT_PHONE);
		} else if (id == ResourceUtil.getId(myact, "gl_btn_guest_login") && begin()) {
			GamePlus.my_guestLoginWithPay(myact, new my_guestLoginCallback() {
				@Override
				public void callback(Map<?, ?> data) {
					loginReply(data, false);
					mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
				}
			});
		}
	}
}

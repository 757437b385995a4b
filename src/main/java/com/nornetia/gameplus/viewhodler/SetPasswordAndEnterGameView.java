/*
 * Last step after a one-step login for an account whose pwd_status is "0". loginReply stores the
 * login in mloginInfo and opens this screen. An empty password logs in directly; otherwise
 * setPassword runs and logs in once the server accepts the password.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;

/**
 * @description 一键登录的新账号：可设置密码，然后进入游戏
 */
public class SetPasswordAndEnterGameView extends LoginViewHodler implements View.OnClickListener {
	/** 一键登录的登录信息，进入本界面前设置 */
	public static LoginInfoModel mloginInfo;

	public SetPasswordAndEnterGameView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_set_password_and_enter_game"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_enter_game")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String password = ((EditText) mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_login_password"))).getText().toString();
		// 不填密码直接进入游戏
		if (StringUtils.isNull(password)) {
			mydialog.successLogin(mloginInfo);
		} else {
			// A null next view makes setPassword call successLogin with this info after the server
			// accepts the password.
			setPassword(mloginInfo, password, null);
		}
	}
}

/*
 * Shows the guest account from the static mLoginMap, which must be set before this view is built
 * because initDataAndSetLiscener reads it. Entering the game passes that same map to the login
 * callback with code 0 and closes the dialog. Any other click starts an upgrade at the phone input
 * view.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.Map;

/**
 * @description 游客登录成功：进入游戏或升级账号
 */
public class GuestLoginSuccessView extends LoginViewHodler implements View.OnClickListener {
	/** 游客登录信息（phone、ticket），由GLoginDialog.successLogin设置 */
	public static Map<String, String> mLoginMap;

	public GuestLoginSuccessView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_guest_login_success"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		((TextView) mydialog.findViewById(ResourceUtil.getId(myact, "gl_text_account_success_name")))
				.setText("游客账号：" + mLoginMap.get("phone"));
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_enter_game")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_upgrade")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(myact, "gl_btn_enter_game")) {
			if (mLoginCallback != null) {
				mLoginCallback.callback(0, "", mLoginMap);
			}
			mydialog.dismiss();
		} else {
			// GLoginDialog.update is raised before the switch, as in the other upgrade entry
			// points.
			GLoginDialog.update = true;
			switchViews(GLoginDialog.VIEW_TAG_INPUT_PHONE);
		}
	}
}

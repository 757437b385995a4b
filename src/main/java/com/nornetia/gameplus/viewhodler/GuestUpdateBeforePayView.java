/*
 * Asks a guest before paying whether to upgrade first. Upgrading raises GLoginDialog.update and
 * opens phone input. Continuing reports code 1 with "继续支付" and an empty map, then closes. Close
 * just goes back.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.HashMap;

/**
 * @description 游客支付前：立即升级，或继续以游客支付
 */
public class GuestUpdateBeforePayView extends LoginViewHodler implements View.OnClickListener {

	public GuestUpdateBeforePayView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_guest_update_before_pay"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_upgrade")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_continue_pay")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(myact, "gl_btn_upgrade")) {
			GLoginDialog.update = true;
			switchViews(GLoginDialog.VIEW_TAG_INPUT_PHONE);
		} else if (id == ResourceUtil.getId(myact, "gl_btn_continue_pay")) {
			if (mLoginCallback != null) {
				// Code 1 sets this choice apart from the code 0 that the login views send for
				// success.
				mLoginCallback.callback(1, "继续支付", new HashMap<String, String>());
			}
			mydialog.dismiss();
		} else {
			// Close and any other click go back without calling the callback.
			gobackView();
		}
	}
}

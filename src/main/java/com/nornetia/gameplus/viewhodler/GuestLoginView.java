/*
 * Entry point to the guest upgrade. A guest sees upgrade and close buttons, while a missing or
 * non-guest login reports an error code to the callback and closes the dialog.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.HashMap;

/**
 * @description 游客升级入口：当前为游客时可升级，否则提示并关闭
 */
public class GuestLoginView extends LoginViewHodler implements View.OnClickListener {

	public GuestLoginView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_guest_login"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		LoginInfoModel info = GamePlus.getLoginInfo(myact);
		if (info == null || !info.isGuest()) {
			// 对话框正在显示过程中，关闭要放到之后
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The code is written as one text literal, so the int sent to the callback and
					// the string key looked up in ErrorCodeUtil always agree. The Chinese text is
					// used when no message was downloaded for that code.
					doToastAndCallback(Integer.valueOf("-10869607"),
							ErrorCodeUtil.getMessageByErrorCode("-10869607", "当前不是游客账号，无法升级"), new HashMap<String, String>());
					mydialog.dismiss();
				}
			});
			// Returning here leaves the buttons without listeners, since the dialog is about to
			// close.
			return;
		}
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_upgrade")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(myact, "gl_btn_upgrade")) {
			GLoginDialog.update = true;
			switchViews(GLoginDialog.VIEW_TAG_INPUT_PHONE);
		} else {
			gobackView();
		}
	}
}

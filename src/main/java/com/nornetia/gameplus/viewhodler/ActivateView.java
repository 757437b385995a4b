/*
 * Takes an activation code and sends it through GamePlus.my_activate with the userid of the static
 * mloginInfo, or an empty userid when none is set. On a "0" result, stored login info completes
 * the login through the dialog. Without stored info, the callback gets success with an empty map
 * and the dialog closes. Any other result shows the server's message as a toast.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 输入激活码激活账号，激活后登录成功
 */
public class ActivateView extends LoginViewHodler implements View.OnClickListener {
	/** 待激活的登录信息，登录流程进入本界面前设置；为null时（my_activateView打开）由服务器激活本设备刚登录的渠道账号 */
	public static LoginInfoModel mloginInfo;

	private EditText mCode;

	public ActivateView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_activate"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		mCode = (EditText) mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_active_code"));
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_login")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clearing mloginInfo on close keeps a later opening from activating the wrong account.
		if (v.getId() == ResourceUtil.getId(myact, "gl_btn_close")) {
			mloginInfo = null;
			gobackView();
			return;
		}
		String code = mCode.getText().toString().trim();
		if (code.length() == 0) {
			ToastUtil.showMessage(myact, "请输入激活码");
		} else if (begin()) {
			GamePlus.my_activate(myact, new my_loginCallback() {
				@Override
				public void callback(Map<?, ?> data) {
					String dataStr = replyData(data);
					if (dataStr != null) {
						// getValue returns text, so a numeric 0 result also matches "0".
						if ("0".equals(JsonUtils.getValue(dataStr, "result"))) {
							LoginInfoModel info = mloginInfo;
							// The shared field is cleared before the local copy is used, so no
							// later activation can pick it up again.
							mloginInfo = null;
							if (info != null) {
								mydialog.successLogin(info);
							} else {
								if (mLoginCallback != null) {
									mLoginCallback.callback(0, "", new HashMap<String, String>());
								}
								mydialog.dismiss();
							}
						} else {
							ToastUtil.showMessage(myact, JsonUtils.getValue(dataStr, "message"));
						}
					}
					// The progress indicator is hidden on every reply, including when replyData
					// yields null.
					mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
				}
			}, mloginInfo == null ? "" : mloginInfo.getUserid(), code);
		}
	}
}

/*
 * Asks for a password for the account after a guest upgrade. It saves the password with
 * setPassword for the currently stored login and then shows the upgrade-success screen; an empty
 * entry only shows a toast.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

/**
 * @description 游客升级后为新账号设置密码
 */
public class SetPasswordView extends LoginViewHodler implements View.OnClickListener {

	public SetPasswordView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_set_password"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_login")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String password = ((EditText) mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_login_password"))).getText().toString();
		if (StringUtils.isNull(password)) {
			ToastUtil.showMessage(myact, "请输入密码");
		} else {
			// Takes the account from GamePlus.getLoginInfo rather than from a static, so the
			// upgraded account must already be the stored login. On failure the screen stays.
			setPassword(GamePlus.getLoginInfo(myact), password, GLoginDialog.VIEW_TAG_ACCOUNT_UPDATE_SUCCESS);
		}
	}
}

/*
 * Upgrades the current guest account to the number in LoginInputPasswordView.phoneNum. The user
 * either requests a type 3 SMS code and types it, or sends an uplink SMS whose send result goes to
 * guestUpgradeResult. Both paths end in upgrade, which sends the guest id, the phone and the code
 * or token through GamePlus.my_guestUpgrade. A successful reply replaces the stored login info,
 * reports the new account to the callback and opens the set-password or success view.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 游客升级：为LoginInputPasswordView.phoneNum获取验证码（或发送升级短信）后升级
 */
public class GuestGetCodeView extends LoginViewHodler implements View.OnClickListener {
	/** 游客升级的验证码类型 */
	private static final String TYPE_GUEST_UPGRADE = "3";

	private EditText mCode;

	public GuestGetCodeView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_guest_get_code"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		mCode = (EditText) mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_sms_code"));
		((TextView) mydialog.findViewById(ResourceUtil.getId(myact, "gl_txt_title"))).setText("验证码将发送至" + LoginInputPasswordView.phoneNum);
		Button smsUpgrade = (Button) mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_onestep_login"));
		smsUpgrade.setVisibility(uplinkEnable() ? View.VISIBLE : View.GONE);
		smsUpgrade.setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_get_code")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_login")).setOnClickListener(this);
	}

	/** 短信中读取到的验证码 */
	public void setcode(String code) {
		// mCode is set only in initDataAndSetLiscener, so a code that arrives earlier is dropped
		// instead of failing.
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
			requestSmsCode(TYPE_GUEST_UPGRADE, false);
		} else if (id == ResourceUtil.getId(myact, "gl_btn_onestep_login")) {
			sendUplinkSms(GamePlus.MSG_GUESTUPDATE);
		} else if (id == ResourceUtil.getId(myact, "gl_btn_login")) {
			String code = mCode.getText().toString().trim();
			if (StringUtils.isNull(code)) {
				ToastUtil.showMessage(myact, "请输入验证码");
			} else {
				upgrade(code, false);
			}
		}
	}

	/** 升级短信发送结果：发送成功后以token代替验证码升级，等服务器收到短信 */
	public void guestUpgradeResult(Context context, Intent intent, BroadcastReceiver receiver) {
		// The result code comes from the broadcast that reports the SMS send; anything other than
		// RESULT_OK falls back to typing a code.
		if (receiver.getResultCode() != Activity.RESULT_OK) {
			ToastUtil.showMessage(myact, "短信发送失败，请使用验证码升级");
		} else {
			upgrade(token, true);
		}
	}

	private void upgrade(final String code, boolean uplink) {
		// begin() gates the request; when it returns false, nothing is sent.
		if (!begin()) {
			return;
		}
		// The guest id is read before the request so the callback can still report it after the
		// stored login info is replaced.
		final String guestid = GamePlus.getLoginInfo(myact).getGuestid();
		final String phone = LoginInputPasswordView.phoneNum;
		// Only the uplink path passes GamePlus.getLoadWaitTime() to askUplink; a typed code passes
		// 0.
		askUplink(callback -> GamePlus.my_guestUpgrade(myact, callback, guestid, phone, code), uplink ? GamePlus.getLoadWaitTime() : 0, new my_loginCallback() {
			@Override
			public void callback(Map<?, ?> data) {
				LoginInfoModel info = loginInfo(data);
				// Result "2" opens the upgrade failure view without touching the stored login info
				// or the callback.
				if (info != null && "2".equals(info.getResult())) {
					switchViews(GLoginDialog.VIEW_TAG_ACCOUNT_UPDATE_FAIL);
				} else if (info != null) {
					// The phone and the new login info are stored before reporting, so the
					// callback sees the upgraded account as the current one.
					savePhone(info, LoginInputPasswordView.phoneNum);
					GamePlus.setLoginInfo(myact, info);
					Map<String, String> result = new HashMap<String, String>();
					result.put("userid", info.getUserid());
					result.put("ticket", info.getTicket());
					result.put("phone", info.getPhone());
					result.put("guestid", guestid);
					if (mLoginCallback != null) {
						mLoginCallback.callback(0, "", result);
					}
					// A pwd_status of "0" sends the user to set a password first; any other value,
					// including null, shows the success view.
					switchViews("0".equals(info.getPwd_status()) ? GLoginDialog.VIEW_TAG_ACCOUNT_SET_PW
							: GLoginDialog.VIEW_TAG_ACCOUNT_UPDATE_SUCCESS);
				}
				// Runs on every reply, including when loginInfo returns null, so the progress
				// indicator never stays up.
				mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
			}
		});
	}
}

/*
 * Logs in with a phone number and password. The static phoneNum keeps the last submitted number
 * with its country code for other views, such as GuestGetCodeView, and phoneNumPart keeps only the
 * digits. The country code, forgotten password and one-step uplink login controls each hand over
 * to another view or to sendUplinkSms.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

/**
 * @description 手机号+密码登录，可进入忘记密码、选择国家码、一键登录
 */
public class LoginInputPasswordView extends LoginViewHodler implements View.OnClickListener {
	/** 当前手机号，格式"+86-12345678901" */
	public static String phoneNum = "";
	/** 不带国家码的手机号 */
	public static String phoneNumPart;

	private TextView mCountryCode;
	private EditText mPhone;
	private EditText mPassword;

	public LoginInputPasswordView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		super(act, layout(act, "gl_login_input_password"), logincallback, dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		mCountryCode = (TextView) mydialog.findViewById(ResourceUtil.getId(myact, "gl_login_phone_countrycode"));
		mPhone = (EditText) mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_login_phone"));
		mPassword = (EditText) mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_login_password"));
		Button oneStep = (Button) mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_onestep_login"));
		// A chosen code wins over the default, so returning from CountryCodeView shows the newly
		// picked code.
		mCountryCode.setText(CountryCodeView.countryCode != null ? CountryCodeView.countryCode : CountryCodeView.tempCountryCode);
		// Shows the part after the first dash; for example, "+86-13800000000" gives "13800000000".
		// With no dash, indexOf is -1 and the whole string is kept.
		mPhone.setText(phoneNum.substring(phoneNum.indexOf("-") + 1));
		oneStep.setVisibility(uplinkEnable() ? View.VISIBLE : View.GONE);
		oneStep.setOnClickListener(this);
		mCountryCode.setOnClickListener(this);
		// Both the code label and the field beside it open the country code list.
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_login_phone_countrycode")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_close")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_login")).setOnClickListener(this);
		mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_forget_password")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(myact, "gl_btn_close")) {
			gobackView();
		} else if (id == ResourceUtil.getId(myact, "gl_edit_login_phone_countrycode")
				|| id == ResourceUtil.getId(myact, "gl_login_phone_countrycode")) {
			switchViews(GLoginDialog.VIEW_TAG_SELECT_COUNTRY_CODE);
		} else if (id == ResourceUtil.getId(myact, "gl_btn_forget_password")) {
			// Sets restpw and clears the other two mode flags before opening phone input.
			mydialog.restpw = true;
			mydialog.register = false;
			mydialog.smsLogin = false;
			switchViews(GLoginDialog.VIEW_TAG_INPUT_PHONE);
		} else if (id == ResourceUtil.getId(myact, "gl_btn_onestep_login")) {
			sendUplinkSms(GamePlus.MSG_PROFIX);
		} else if (id == ResourceUtil.getId(myact, "gl_btn_login")) {
			login();
		}
	}

	private void login() {
		String phoneStr = mPhone.getText().toString().trim();
		String password = mPassword.getText().toString();
		// Only digits are required and the length is not checked, so any non-empty digit string
		// passes.
		if (StringUtils.isNull(phoneStr) || !StringUtils.isNumber(phoneStr)) {
			ToastUtil.showMessage(myact, "请输入正确手机号码");
		} else if (StringUtils.isNull(password)) {
			ToastUtil.showMessage(myact, "请输入密码");
		} else if (begin()) {
			// phoneNum changes only after validation and begin() pass; for example, "+852" and
			// "91234567" give "+852-91234567".
			phoneNum = mCountryCode.getText().toString().trim() + "-" + phoneStr;
			phoneNumPart = phoneStr;
			GamePlus.my_login(myact, loginCallback(false), phoneNum, password);
		}
	}
}

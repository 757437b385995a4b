/*
 * A login-dialog screen where the user enters a country code and phone number, asks the server
 * whether that number is registered, and switches the dialog to the next screen.
 * initDataAndSetLiscener binds widgets from the dialog and pre-fills them from static state shared
 * with CountryCodeView and LoginInputPasswordView. onClick sends taps to close, the country
 * picker, or checkUserPhone. checkUserPhone validates the input and stores it as "code-number" in
 * LoginInputPasswordView.phoneNum. It then calls GamePlus.my_isRegister, whose callback picks the
 * next view by dialog mode: guest upgrade, SMS login, or register/reset. In SMS login, a code
 * request fills the static fields that later views read.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.GeneralModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 输入手机号码
 */
public class InputPhoneView extends ViewHodler implements View.OnClickListener {
	/**
	 * Overwritten by every getlayoutId call, so it holds the most recently resolved layout.
	 */
	private static int layoutId;
	/**
	 * 验证码的下一步操作
	 */
	public static String nextAction = "";
	/**
	 * 验证码校验id
	 */
	public static String checkCodeGuid = "";
	/**
	 * 图片验证码url
	 */
	public static String checkCodeUrl = "";

	/**
	 * 下一步
	 */
	private Button mLoginNext;
	/**
	 * 要登录的手机号
	 */
	private EditText mPhone;
	/**
	 * 选择国家码（如:中国，+86）
	 */
	private LinearLayout mSelectCountryCode;
	/**
	 * 国家码选择
	 */
	private TextView mCountryCode;
	/**
	 * 关闭当前窗口
	 */
	private Button mCloseButton;
	private TextView title;

	public InputPhoneView(Activity act, GLoginDialog dialog, LoginCallback logincallback) {
		// getlayoutId is static, so it can run inside this(...) before the instance exists; the
		// layout is chosen by orientation before the superclass builds the view.
		this(act, getlayoutId(act), logincallback, dialog);

		mydialog = dialog;
	}

	/**
	 * Picks the portrait or landscape layout by Assembly.isPortrait, and caches the result in the
	 * static layoutId as a side effect.
	 */
	public static int getlayoutId(Activity act) {
		if (Assembly.isPortrait) {
			layoutId = ResourceUtil.getLayoutId(act, "gl_login_input_phone_portrait");
		} else {
			layoutId = ResourceUtil.getLayoutId(act, "gl_login_input_phone");
		}
		return layoutId;
	}

	/**
	 * 短信验证码登录的请求类型
	 */
	public static final String TYPE_SMS_LOGIN = "4";


	private InputPhoneView(Activity context, int layoutId, LoginCallback logincallback, GLoginDialog _dialog) {
		super(context, layoutId, logincallback, _dialog);
	}

	@Override
	public void initDataAndSetLiscener() {
		System.out.println("init data and setLiscener");
		// Widgets are looked up through the dialog rather than a local root, so the dialog must
		// already show this layout when this runs.
		mCloseButton = (Button) this.mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_btn_close"));
		mSelectCountryCode = (LinearLayout) this.mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_edit_login_phone_countrycode"));
		mCountryCode = (TextView) this.mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_login_phone_countrycode"));
		mPhone = (EditText) this.mydialog.findViewById(ResourceUtil.getId(myact, "gl_edit_login_phone"));
		title = (TextView) this.mydialog.findViewById(ResourceUtil.getId(myact, "gl_txt_title"));
		mLoginNext = (Button) this.mydialog.findViewById(ResourceUtil.getId(myact, "gl_btn_login_next"));
		mCloseButton.setOnClickListener(this);
		// The country code text and its container share one handler, so a tap on either opens the
		// picker.
		mCountryCode.setOnClickListener(this);
		mSelectCountryCode.setOnClickListener(this);
		mLoginNext.setOnClickListener(this);
		if (mCountryCode != null) {
			// A code picked in CountryCodeView wins; otherwise its tempCountryCode is shown.
			if (CountryCodeView.countryCode != null) {
				mCountryCode.setText(CountryCodeView.countryCode);
			} else {
				mCountryCode.setText(CountryCodeView.tempCountryCode);
			}
		}
		if (mPhone != null) {
			// phoneNum is stored as "code-number" by checkUserPhone. It is pre-filled only for
			// "+86" with an 11-character number part. For example, "+86-13800000000" has its dash
			// at index 3, giving prefix "+86" and an 11-character rest, so that rest is filled;
			// "+1-5551234" clears the field. The test is > 0, so a dash at index 0 takes the
			// no-dash branch.
			if (LoginInputPasswordView.phoneNum.indexOf("-") > 0) {
				if (LoginInputPasswordView.phoneNum != null
						&& LoginInputPasswordView.phoneNum.substring(0, LoginInputPasswordView.phoneNum.indexOf("-")).equals("+86")
						&& LoginInputPasswordView.phoneNum.substring(LoginInputPasswordView.phoneNum.indexOf("-") + 1,
						LoginInputPasswordView.phoneNum.length()).length() == 11) {
					mPhone.setText(LoginInputPasswordView.phoneNum.substring(LoginInputPasswordView.phoneNum.indexOf("-") + 1,
							LoginInputPasswordView.phoneNum.length()));
				} else {
					mPhone.setText("");
				}
			} else {
				// Without a dash, the whole value is used only when the picked code is "+86" and
				// its length is 11; the substring then spans the full string.
				if (null != CountryCodeView.countryCode && CountryCodeView.countryCode.equals("+86") && LoginInputPasswordView.phoneNum.length() == 11) {
					mPhone.setText(LoginInputPasswordView.phoneNum.substring(
							LoginInputPasswordView.phoneNum.length() - 11, LoginInputPasswordView.phoneNum.length()));
				} else {
					mPhone.setText("");
				}
			}
		}
		// These checks run in order with no else, so when several modes are set, the last matching
		// one sets the title; smsLogin overrides update, which overrides restpw and register.
		if (this.mydialog.register) {
			if (title != null) {
				title.setText(ResourceUtil.getStringId(myact, "gl_title_first_register"));
			}
		}
		if (this.mydialog.restpw) {
			if (title != null) {
				title.setText(ResourceUtil.getStringId(myact, "gl_title_first_repwd"));
			}
		}
		if (GLoginDialog.update) {
			if (title != null) {
				title.setText(ResourceUtil.getStringId(myact, "gl_title_update_account"));
			}
		}
		if (this.mydialog.smsLogin) { // 验证码登录
			if (title != null) {
				title.setText(ResourceUtil.getStringId(myact, "gl_login_ghome_account"));
			}
		}
	}

	@Override
	public void onClick(final View v) {
		// Ids are resolved by name through ResourceUtil on each tap, hence an if-chain instead of
		// a switch.
		int id = v.getId();

		if (id == ResourceUtil.getId(myact, "gl_btn_close")) {
			gobackView();
		} else if (id == ResourceUtil.getId(myact, "gl_edit_login_phone_countrycode") // 两个一起拉列表
				|| id == ResourceUtil.getId(myact, "gl_login_phone_countrycode")) {
			selectCountryCodeView();
		} else if (id == ResourceUtil.getId(myact, "gl_btn_login_next")) {
			checkUserPhone();
		}
	}

	private void selectCountryCodeView() {
		switchViews("VIEW_TAG_SELECT_COUNTRY_CODE");
	}

	/**
	 * 输入手机号下一步操作
	 */
	private void checkUserPhone() {
		String phoneStr = mPhone.getText().toString().trim();
		String countryStr = mCountryCode.getText().toString().trim();
		// An empty country code is treated as "+86", so the 11-character rule below applies.
		if (StringUtils.isNull(countryStr)) {
			countryStr = "+86";
		}
		// For "+86", anything but exactly 11 characters is rejected. Every code, "+86" included,
		// must then pass the 6–15 length and all-digit check. So "+44" with "7700900" passes,
		// while "+86" with "1380000" fails here.
		if (countryStr.equals("+86") && (StringUtils.isNull(phoneStr) || phoneStr.length() != 11)) {
			ToastUtil.showMessage(myact, "请输入正确手机号码");
		} else if (StringUtils.isNull(phoneStr) || phoneStr.length() < 6 || phoneStr.length() > 15
				|| StringUtils.isNull(countryStr) || !StringUtils.isNumber(phoneStr)) {
			ToastUtil.showMessage(myact, "请输入正确手机号码");
		} else {
			// While processingFlag is true, taps on next do nothing, so only one request runs at a
			// time.
			if (!this.mydialog.processingFlag) {
				// Other views read phoneNum ("+86-13800000000") and phoneNumPart (the bare
				// number); both are written before the request starts.
				LoginInputPasswordView.phoneNum = countryStr + "-" + phoneStr;
				LoginInputPasswordView.phoneNumPart = phoneStr;
				if (GLoginDialog.update) {
					this.mydialog.processingFlag = true;

					my_isRegisterCallback _callback = new my_isRegisterCallback() {

						@Override
						public void callback(Map<?, ?> data) {
							// A null map or a missing code is reported as a network timeout with
							// code -10869601.
							if (data == null || data.get("code") == null) {
								doToastAndCallback(Integer.valueOf("-10869601"),
										ErrorCodeUtil.getMessageByErrorCode("-10869601", "网络超时，请稍候再试"),
										new HashMap<String, String>());
							} else {
								if (!"0".equals(data.get("code"))) {
									// Code "18" resets the secure key before the error is
									// reported. The code string is parsed with Integer.valueOf, so
									// a non-numeric code would throw here.
									if ("18".equals(data.get("code"))) {
										GamePlus.resetSecureKey();
									}
									doToastAndCallback(Integer.valueOf(data.get("code").toString()),
											ErrorCodeUtil.getMessageByErrorCode(data.get("code").toString(), data.get("message").toString()), new HashMap<String, String>());
								} else {
									// Unlike the SMS-code reply, this data is bound without
									// decryption.
									String dataStr = (String) data.get("data");
									GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,
											GeneralModel.class);
									String updateTip = "";
									if (mGeneralModel == null) {
										doToastAndCallback(Integer.valueOf(data.get("code").toString()),
												ErrorCodeUtil.getMessageByErrorCode(String.valueOf(data.get("code")), "请求数据错误"), new HashMap<String, String>());
									} else {
										// existAppMid chooses the confirmation text. Any other
										// value leaves updateTip empty, but the dialog is still
										// shown.
										if ("1".equals(mGeneralModel.getExistAppMid())) {
											updateTip = "您的游客账号将会成为G家账号" + LoginInputPasswordView.phoneNumPart
													+ "下的一个子账号 \n是否继续？";
										} else if ("0".equals(mGeneralModel.getExistAppMid())) {
											updateTip = "您的游客账号将会成为G家账号" + LoginInputPasswordView.phoneNumPart
													+ " \n是否继续？";
										}

										ShowBox.showUI(myact, "游客账号升级", updateTip, "取消", "继续", new LoginCallback() {

											@Override
											public void callback(int code, String message, Map<String, String> data) {
												// Only callback code -100 moves on to the guest code
												// view; any other code keeps this screen.
												if (code == -100) {
													switchViews("VIEW_TAG_GUEST_GET_CODE");
												}
											}
										}, ShowBox.ShowTwoBut);
									}
								}
							}
							// Reached after every branch above, so the progress indicator shown
							// before the request is always hidden.
							mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
						}
					};
					this.mydialog.sendMessage(GLoginDialog.MSG_SHOW_PROGRESS);
					GamePlus.my_isRegister(myact, _callback, LoginInputPasswordView.phoneNum);

				} else {

					this.mydialog.processingFlag = true;

					my_isRegisterCallback _callback = new my_isRegisterCallback() {

						@Override
						public void callback(Map<?, ?> data) {
							if (data == null || data.get("code") == null) {
								doToastAndCallback(Integer.valueOf("-10869601"),
										ErrorCodeUtil.getMessageByErrorCode("-10869601", "网络超时，请稍候再试"),
										new HashMap<String, String>());
							} else {
								if (!"0".equals(data.get("code"))) {
									if ("18".equals(data.get("code"))) {
										GamePlus.resetSecureKey();
									}
									doToastAndCallback(Integer.valueOf(data.get("code").toString()),
											ErrorCodeUtil.getMessageByErrorCode(data.get("code").toString(), data.get("message").toString()), new HashMap<String, String>());
								} else {
									String dataStr = (String) data.get("data");
									GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,
											GeneralModel.class);
									if (mGeneralModel == null) {
										doToastAndCallback(Integer.valueOf(data.get("code").toString()),
												ErrorCodeUtil.getMessageByErrorCode(String.valueOf(data.get("code")), "请求数据错误"), new HashMap<String, String>());
									} else if ("0".equals(mGeneralModel.getResult())) {
										LogDebugger.error("ghome input phone", " not register");
										if (mydialog.smsLogin) {
											ResetPasswordView.isSmsLogin = true;
										} else {
											ResetPasswordView.isSmsLogin = false;
										}
										ResetPasswordView.isregistered = false;
										switchViews("VIEW_TAG_RESET");
									} else {
										LogDebugger.error("ghome input phone", " is register");

										// A registered number in SMS login mode requests a code
										// first. In other modes it goes straight to the reset
										// view.
										if (mydialog.smsLogin) {
											ResetPasswordView.isSmsLogin = true; // 短信验证码登录
											sendMessageOrGetGraphicVerCode();
										} else {
											ResetPasswordView.isSmsLogin = false;
											switchViews("VIEW_TAG_RESET");
										}

										ResetPasswordView.isregistered = true;
									}
								}
							}
							mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
						}
					};
					this.mydialog.sendMessage(GLoginDialog.MSG_SHOW_PROGRESS);
					GamePlus.my_isRegister(myact, _callback,
							LoginInputPasswordView.phoneNum);
				}
			}
		}

	}

	/**
	 * Requests an SMS code of type TYPE_SMS_LOGIN for LoginInputPasswordView.phoneNum. On success
	 * the payload is 3DES-decrypted with Config.RANDOM_KEY before binding.
	 */
	private void sendMessageOrGetGraphicVerCode() {
		my_requestSmsCodeCallback _callback = new my_requestSmsCodeCallback() {
			@Override
			public void callback(Map<?, ?> data) {
				if (data == null || data.get("code") == null) {
					doToastAndCallback(Integer.valueOf("-10869601"),
							ErrorCodeUtil.getMessageByErrorCode("-10869601", "网络超时，请稍候再试"),
							new HashMap<String, String>());
				} else {
					if (!"0".equals(data.get("code"))) {
						if ("18".equals(data.get("code"))) {
							GamePlus.resetSecureKey();
						}
						doToastAndCallback(Integer.valueOf(data.get("code").toString()),
								ErrorCodeUtil.getMessageByErrorCode(data.get("code").toString(), data.get("message").toString()), new HashMap<String, String>());
					} else {
						String dataStr = (String) data.get("data");
						try {
							dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed decrypt leaves an empty string, which goes on to the same
							// model-binding step and its null check.
							dataStr = "";
						}
						GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
						if (mGeneralModel == null) {
							doToastAndCallback(Integer.valueOf(data.get("code").toString()),
									ErrorCodeUtil.getMessageByErrorCode(String.valueOf(data.get("code")), "请求数据错误"), new HashMap<String, String>());
						} else if ("0".equals(mGeneralModel.getResult())) {
							// Result "0" and any result other than "1" both go to MessageHasSend;
							// only "1" is shown as an error, using the model's message.
							MessageHasSend(mGeneralModel);
						} else if ("1".equals(mGeneralModel.getResult())) {

							doToastAndCallback(Integer.valueOf(data.get("code").toString()),
									ErrorCodeUtil.getMessageByErrorCode(String.valueOf(data.get("code")), mGeneralModel.getMessage()), new HashMap<String, String>());

						} else {
							MessageHasSend(mGeneralModel);
						}

					}
				}
			}
		};
		GamePlus.my_requestSmsCode(myact, _callback, LoginInputPasswordView.phoneNum, TYPE_SMS_LOGIN);
	}

	/**
	 * Saves the server's next action, check id and image URL in the static fields that later views
	 * read. An empty or null URL goes straight to the reset view; otherwise the image verification
	 * view comes first.
	 */
	private void MessageHasSend(GeneralModel mGeneralModel) {
		nextAction = mGeneralModel.getNextAction();
		checkCodeGuid = mGeneralModel.getCheckCodeGuid();
		checkCodeUrl = mGeneralModel.getCheckCodeUrl();
		if (TextUtils.isEmpty(checkCodeUrl)) {
			switchViews("VIEW_TAG_RESET");
		} else {
			switchViews("VIEW_TAG_GRAPHIC_VER_CODE");
		}
	}
}

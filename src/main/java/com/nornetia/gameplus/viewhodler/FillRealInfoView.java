/*
 * Shows a real-name form inside the login dialog, sends the trimmed name and ID number through
 * GamePlus.my_fillRealInfo, and finishes the login when the server accepts them. The static
 * mloginInfo must be set before initDataAndSetLiscener runs, because that method reads its force
 * flag without a null check. The dialog's shared processingFlag blocks a second submission while
 * one is pending. The dialog's progress indicator is shown before the request and hidden at the
 * end of every path through the response callback.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_fillRealInfoCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.AlertAndToastUtil;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.Map;

public class FillRealInfoView extends ViewHodler implements
		View.OnClickListener
{
	/**
	 * Static and shared by all instances; each getlayoutId call overwrites it with the layout for
	 * the current orientation.
	 */
	private static int layoutId;
	/* 真实姓名 */
	private EditText mRealName;
	/* 身份证号码 */
	private EditText mIdCard;
	/* 确定登录按钮 **/
	private Button mLoginButton;
	/* 退出弹框按钮 **/
	private Button mCloseButton;
	
	private ImageView mReturnButton;
	/**
	 * Login result held from the earlier step; it is passed to successLogin both on close and on a
	 * successful submit.
	 */
	public static LoginInfoModel mloginInfo;

	public FillRealInfoView(Activity act, GLoginDialog dialog,
			LoginCallback logincallback)
	{
		// getlayoutId is static so it can be evaluated as a constructor argument before the
		// superclass constructor runs.
		this(act, getlayoutId(act), logincallback, dialog);
		mydialog = dialog;
	}

	private FillRealInfoView(Activity context, int layoutId,
			LoginCallback logincallback, GLoginDialog _dialog)
	{
		super(context, layoutId, logincallback, _dialog);
	}
	
	public static int getlayoutId(Activity act) {
		if (Assembly.isPortrait) {
			layoutId = ResourceUtil.getLayoutId(act, "gl_fill_real_info_portrait");
		} else {
			layoutId = ResourceUtil.getLayoutId(act, "gl_fill_real_info");
		}
		return layoutId;
	}

	@Override
	public void initDataAndSetLiscener()
	{
		System.out.println("init data and setLiscener");
		mRealName = (EditText) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_edit_real_name"));
		mIdCard = (EditText) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_edit_id_card"));
		mLoginButton = (Button) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_btn_login"));
		mCloseButton = (Button) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_btn_close"));
		mReturnButton = (ImageView) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_btn_return"));
		// 为"1"时必须填写，不显示关闭按钮
		if (!"1".equals(mloginInfo.getRealInfo_force())) {
			mCloseButton.setVisibility(View.VISIBLE);
			mCloseButton.setOnClickListener(this);
		}
		mReturnButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		
		// 屏蔽返回键
		mydialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Both the down and up events of the back key are consumed so the dialog cannot be
				// backed out of; any other key returns false and is handled normally.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
        });
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == ResourceUtil.getId(myact, "gl_btn_close"))
		{
			// Closing skips real-name entry and completes the login with the stored login info.
			mydialog.successLogin(mloginInfo);
		}
		else if (id == ResourceUtil.getId(myact, "gl_btn_login"))
		{
			realInfoConfirm();
		}else if (id == ResourceUtil.getId(myact, "gl_btn_return"))
		{
			gobackView();
		}
	}

	/**
	 * 提交真实姓名和身份证号码
	 */
	public void realInfoConfirm()
	{
		// Both fields stay null until initDataAndSetLiscener has run; in that case the method does
		// nothing.
		if (mRealName != null && mIdCard != null)
		{
			String realName = mRealName.getText().toString().trim();
			String idCard = mIdCard.getText().toString().trim();
			
			// Input made only of spaces trims to "" and is rejected here, so the request is never
			// sent.
			if (realName == null || realName.length() <= 0)
			{
				ToastUtil.showMessage(myact, "请输入正确姓名");
				return;
			}
			if (idCard == null || idCard.length() <= 0)
			{
				ToastUtil.showMessage(myact, "请输入正确身份证号码");
				return;
			}

			// A click while a request is pending is ignored without any message.
			if (!mydialog.processingFlag)
			{
				mydialog.processingFlag = true;
				my_fillRealInfoCallback _callback = new my_fillRealInfoCallback()
				{
					@Override
					public void callback(Map<?, ?> data)
					{
						if (data != null && data.get("code") != null)
						{
							// Code "0" only means the call itself succeeded; the actual result is
							// inside the encrypted "data" payload.
							if ("0".equals(data.get("code")))
							{
								LoginInfoModel loginInfo = null;
								String dataStr = (String) data.get("data");
								try
								{
									dataStr = DESUtil.des3decrypt(dataStr,
											Config.RANDOM_KEY);
								}
								catch (Exception e)
								{
									// On a decryption error an empty string is handed to bindData,
									// and a null result falls through to the generic data-error
									// message below.
									dataStr = "";
									e.printStackTrace();
								}
								loginInfo = JsonUtils.bindData(dataStr,
										LoginInfoModel.class);
								// The parsed model is only checked for result "0"; login completes
								// with the previously stored mloginInfo, not with the parsed one.
								if (loginInfo != null&& mloginInfo != null)
								{
									if ("0".equals(loginInfo.getResult()))
									{
										Log.d("FillRealInfoView", "realInfoConfirm 02 mydialog="+mydialog.getClass().toString());
										mydialog.successLogin(mloginInfo);
									}
									else
									{
										Log.d("FillRealInfoView", "realInfoConfirm 03 code="+loginInfo.getResult());
										AlertAndToastUtil.showMessage(myact,
												loginInfo.getMessage(),
												ErrorCodeUtil.getTypeByErrorCode(String.valueOf(-1)));
									}
								}
								else
								{
									Log.d("FillRealInfoView", "realInfoConfirm 01");
									AlertAndToastUtil.showMessage(myact,
											"请求数据错误",
											ErrorCodeUtil.getTypeByErrorCode(String.valueOf(-1)));
								}
							}
							else
							{
								if ("18".equals(data.get("code")))
								{
									// Code "18" resets the secure key before the server's message
									// is shown.
									GamePlus.resetSecureKey();
								}
								AlertAndToastUtil.showMessage(myact,
										data.get("message").toString(),
										ErrorCodeUtil.getTypeByErrorCode(String.valueOf(-1)));
							}
						}
						else
						{
							AlertAndToastUtil.showMessage(myact, "网络超时，请稍候再试。",
									ErrorCodeUtil.getTypeByErrorCode(String.valueOf(-1)));
						}
						// Runs after every branch above, pairing with the show message sent before
						// the request.
						mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
					}
				};
				mydialog.sendMessage(GLoginDialog.MSG_SHOW_PROGRESS);
				GamePlus.my_fillRealInfo(myact, _callback, realName, idCard);
			}
		}
	}

}

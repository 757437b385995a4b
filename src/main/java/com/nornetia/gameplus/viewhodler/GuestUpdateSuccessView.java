/*
 * Confirms a successful guest upgrade by showing the masked phone number from
 * LoginInputPasswordView.phoneNumPart. Its only button reports the result through the global
 * callback and then closes the dialog. The layout choice follows Assembly.isPortrait, like the
 * other dialog views.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GlobalCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.ResourceUtil;

import java.util.HashMap;

public class GuestUpdateSuccessView extends ViewHodler implements
		View.OnClickListener
{
	/**
	 * Static and shared; it is overwritten on each getlayoutId call.
	 */
	private static int layoutId;
	/* 升级账户text-view **/
	private TextView mUpdateSuccessName;
	/* 确认进入游戏按钮 **/
	private Button mAccountUpdateSuccess;

	public GuestUpdateSuccessView(Activity act, GLoginDialog dialog,
			LoginCallback logincallback)
	{
		this(act, getlayoutId(act), logincallback, dialog);
		mydialog = dialog;
	}

	private GuestUpdateSuccessView(Activity context, int layoutId,
			LoginCallback logincallback, GLoginDialog _dialog)
	{
		super(context, layoutId, logincallback, _dialog);
	}

	public static int getlayoutId(Activity act) {
		if (Assembly.isPortrait) {
			layoutId = ResourceUtil.getLayoutId(act, "gl_account_update_success_portrait");
		} else {
			layoutId = ResourceUtil.getLayoutId(act, "gl_account_update_success");
		}
		return layoutId;
	}

	@Override
	public void initDataAndSetLiscener()
	{
		System.out.println("init data and setLiscener");
		mUpdateSuccessName = (TextView) mydialog.findViewById(ResourceUtil.getId(
				myact, "gl_text_account_success_name"));
		// phoneNumPart is static state filled in by the earlier login step and is read when this
		// view is initialized.
		mUpdateSuccessName.setText("恭喜您，已成功升级至G家账号"+"\n"+LoginInputPasswordView.phoneNumPart);
		mAccountUpdateSuccess = (Button) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_btn_account_upgrade_confirm"));
		mAccountUpdateSuccess.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == ResourceUtil.getId(myact, "gl_btn_account_upgrade_confirm"))
		{
			enterGame();
		}
	}

	// 通知全局回调后关闭弹框
	private void enterGame() {
		// The global callback receives a map holding only code "-10869624"; it must be registered,
		// since it is called without a null check.
		GlobalCallback callback = GamePlus.my_getGlobalCallback();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("code", "-10869624");
		callback.callback(data);
		// Dismissal happens after the callback returns, so the callback still runs while the
		// dialog is showing.
		mydialog.dismiss();
	}
}

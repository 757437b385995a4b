/*
 * Tells the user the guest upgrade failed because the phone account shown already has a role in
 * this game, and lets them go back to phone entry to choose another account. The message uses the
 * static LoginInputPasswordView.phoneNumPart, so that value must be set before this view is built.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.ResourceUtil;

public class GuestUpdateFailedView extends ViewHodler implements
		View.OnClickListener
{
	/**
	 * Static and shared; each getlayoutId call replaces it with the layout for the current
	 * orientation.
	 */
	private static int layoutId;
	/* 切换账号按钮 **/
	private Button mAccountUpdateFail;
	/* 升级失败提示text-view */
	private TextView mUpdateFailText;
	

	public GuestUpdateFailedView(Activity act, GLoginDialog dialog,
			LoginCallback logincallback)
	{
		this(act, getlayoutId(act), logincallback, dialog);
		mydialog = dialog;
	}

	private GuestUpdateFailedView(Activity context, int layoutId,
			LoginCallback logincallback, GLoginDialog _dialog)
	{
		super(context, layoutId, logincallback, _dialog);
	}
	
	public static int getlayoutId(Activity act) {
		if (Assembly.isPortrait) {
			layoutId = ResourceUtil.getLayoutId(act, "gl_account_update_failure_portrait");
		} else {
			layoutId = ResourceUtil.getLayoutId(act, "gl_account_update_failure");
		}
		return layoutId;
	}

	@Override
	public void initDataAndSetLiscener()
	{
		System.out.println("init data and setLiscener");
		mUpdateFailText = (TextView) mydialog.findViewById(ResourceUtil.getId(
				myact, "gl_text_account_update_failure"));
		// The string concatenation renders a null phoneNumPart as "null" rather than throwing.
		mUpdateFailText.setText("您的G家账号" + LoginInputPasswordView.phoneNumPart + "在当前游戏下已存在角色"
				+"\n"+"请选择其他G家账号进行升级");
		mAccountUpdateFail = (Button) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_btn_switch_account"));
		mAccountUpdateFail.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == ResourceUtil.getId(myact, "gl_btn_switch_account"))
		{
			// Sends the user back to the phone input view to start the upgrade again with another
			// number.
			switchViews("VIEW_TAG_INPUT_PHONE");
		}
	}

}

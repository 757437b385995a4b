/*
 * Passes a message and its type to ToastUtil, which shows it as a short toast whatever the type.
 */
package com.nornetia.gameplus.util;

import android.content.Context;

public class AlertAndToastUtil {

	/**
	 * @param type 提示方式（ErrorCodeUtil.getTypeByErrorCode），目前均以Toast提示
	 */
	public static void showMessage(Context context, String msg, int type) {
		ToastUtil.showMessage(context, msg);
	}
}

/*
 * Supplies device identifiers: the system ANDROID_ID, or else a random ID generated once and kept
 * in shared preferences, plus the SIM serial number.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class IMEIUtil {
	private static final String KEY_DEVICE_ID = "gl_device_id";

	/**
	 * 设备标识：ANDROID_ID；取不到时生成一个并保存，之后一直使用它
	 */
	public static String getDeviceIdAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtils.isNull(id)) {
			id = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_DEVICE_ID, "");
			if (StringUtils.isNull(id)) {
				// A UUID without dashes is 32 hex characters. Saving it keeps the same value on
				// later calls until the app data is cleared.
				id = UUID.randomUUID().toString().replace("-", "");
				SharedPreferencesUtil.setSharedPreferences(context, KEY_DEVICE_ID, id);
			}
		}
		return id;
	}

	/**
	 * SIM卡序列号；没有SIM卡或没有权限时为""
	 */
	public static String getSimId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simId = tm.getSimSerialNumber();
			return simId == null ? "" : simId;
		} catch (Exception e) {
			return "";
		}
	}
}

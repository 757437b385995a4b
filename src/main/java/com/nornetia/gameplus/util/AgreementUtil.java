/*
 * Compares the agreement version last stored in shared preferences with a given version, and
 * stores a version once the user agrees.
 */
package com.nornetia.gameplus.util;

import android.content.Context;

/**
 * 用户协议版本：用户同意过的版本与当前版本不同时需要重新展示协议
 */
public class AgreementUtil {
	private static final String KEY_AGREEMENT_VERSION = "gl_agreement_version";

	public static boolean isAgreementNeedUpdate(Context context, String version) {
		// With nothing saved, any non-empty version counts as needing an update.
		return !version.equals(SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_AGREEMENT_VERSION, ""));
	}

	/** 记录用户已同意的协议版本 */
	public static void setAgreedVersion(Context context, String version) {
		SharedPreferencesUtil.setSharedPreferences(context, KEY_AGREEMENT_VERSION, version);
	}
}

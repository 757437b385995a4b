/*
 * Keeps a map from error code to message text. setErrorCodes replaces the whole map, and
 * getMessageByErrorCode falls back to the caller's text for unknown codes.
 */
package com.nornetia.gameplus.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 错误码对应的提示语，由errorcode接口下发；没有下发的错误码使用调用方给出的提示语
 */
public class ErrorCodeUtil {
	/** 以Toast方式提示 */
	public static final int TYPE_TOAST = 2;

	private static Map<String, String> messages = new HashMap<String, String>();

	/**
	 * 保存errorcode接口返回的{"错误码":"提示语"}
	 */
	public static void setErrorCodes(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, obj.getString(key));
		}
		// The new map is filled before it is swapped in, so a parse failure leaves the previous
		// messages in place.
		messages = map;
	}

	public static String getMessageByErrorCode(String code, String message) {
		String msg = messages.get(code);
		return msg != null ? msg : message;
	}

	public static int getTypeByErrorCode(String code) {
		// The code is ignored, and every code maps to TYPE_TOAST.
		return TYPE_TOAST;
	}
}

/*
 * Small string checks: "  " is null to isNull but not empty to isEmpty.
 */
package com.nornetia.gameplus.util;

public class StringUtils {

	/** null或只有空白 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 只由数字组成 */
	public static boolean isNumber(String str) {
		// Requires at least one ASCII digit; signs, spaces and decimal points fail.
		return str != null && str.matches("[0-9]+");
	}
}

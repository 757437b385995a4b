/*
 * Extracts a verification code from SMS text and logs the SMS messages carried by a received
 * broadcast intent.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.nornetia.gameplus.log.LogDebugger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	/**
	 * Matches the first run of 4 to 8 digits; in "code 123456789" it takes "12345678".
	 */
	private static final Pattern CODE = Pattern.compile("\\d{4,8}");

	/**
	 * 取短信中的验证码（第一段4到8位数字），没有时返回""
	 */
	public static String getValidationNum(String smsBody) {
		Matcher m = CODE.matcher(smsBody);
		return m.find() ? m.group() : "";
	}

	/**
	 * 收到短信：记录发送方和其中的验证码
	 */
	public static void handsmsReceive(Context context, Intent intent) {
		try {
			for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
				// Output goes through println, so nothing appears unless LogDebugger.enabled is
				// set.
				LogDebugger.println("收到短信 from=" + sms.getDisplayOriginatingAddress()
						+ " 验证码=" + getValidationNum(sms.getDisplayMessageBody()));
			}
		} catch (Exception e) {
			LogDebugger.error("Util", "handsmsReceive: " + e);
		}
	}
}

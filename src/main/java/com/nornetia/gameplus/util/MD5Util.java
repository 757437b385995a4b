/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package com.nornetia.gameplus.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * UTF-8字节的MD5，小写十六进制
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte such as -1 into 255, which is written as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

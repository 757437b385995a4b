/*
 * Encrypts text to Base64 and decrypts it back. Each call builds a fresh DESede cipher from the
 * key's UTF-8 bytes, so no Cipher instance is shared between threads.
 */
package com.nornetia.gameplus.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding）加解密，密钥为握手得到的24位字符串，密文为不换行的Base64
 */
public class DESUtil {
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// The key's UTF-8 bytes must form a valid DESede key length, or init throws.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DESede"));
		return cipher;
	}

	public static String des3encrypt(String text, String key) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String des3decrypt(String text, String key) throws Exception {
		byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}
}

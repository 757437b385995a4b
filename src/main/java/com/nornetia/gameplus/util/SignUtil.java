/*
 * Signs request data by appending Config.RANDOM_KEY and hashing the result with MD5Util.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.config.Config;

public class SignUtil {

	/**
	 * 请求签名：MD5(请求数据 + 握手密钥)
	 */
	public static String sign(String data) {
		return MD5Util.md5(data + Config.RANDOM_KEY);
	}
}

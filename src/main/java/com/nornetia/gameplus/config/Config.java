/*
 * Global settings: the session key and the server base URL, used by every request.
 */
package com.nornetia.gameplus.config;

public class Config {
	/** 握手得到的3DES密钥（24位），为空时下一次请求前重新握手 */
	public static String RANDOM_KEY = "";
	/** 服务器地址，不带末尾的"/"，如 http://127.0.0.1:43210 */
	public static String SERVER_URL = "";
}

/*
 * Maps SDK result codes to the message text used in callbacks. 0 is success, each listed negative
 * code has a fixed text, and any other value falls to the default message.
 */
package com.quararex.ghome.sdk.common;

/**
 * 返回码对应的信息
 */
public class Constants {

	public static String getErrorMsg(int code) {
		switch (code) {
		case 0:
			return "操作成功";
		case -10869601:
			return "网络连接失败";
		case -10869602:
			return "服务器返回错误";
		case -10869604:
			return "支付失败";
		case -10869607:
			return "没有登录";
		case -10869608:
			return "加解密失败";
		case -10869610:
			return "初始化失败";
		case -10869611:
			return "没有初始化";
		case -10869612:
			return "参数错误";
		case -10869613:
			return "暂不支持";
		default:
			return "未知错误";
		}
	}
}

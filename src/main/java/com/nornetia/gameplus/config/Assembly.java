/*
 * Static UI switches shared across the SDK. GamePlus overwrites isPortrait each time it opens a
 * login dialog, and the agreement box records agreementVersion as the agreed version.
 */
package com.nornetia.gameplus.config;

/**
 * 游戏配置（config接口返回）中与界面相关的开关
 */
public class Assembly {
	/** 登录界面是否竖屏 */
	public static boolean isPortrait = false;
	public static boolean adBannerEnable = false;
	/** 一键登录（上行短信）开关 */
	public static int smsLogin_enable = 0;
	/** 短信验证码登录开关 */
	public static int smsCodeLoginEnable = 0;
	public static int showGAPPEnable = 0;
	public static int accountAppLogin_enable = 0;
	public static String accountAppPackageName = "";
	public static String accountAppDownloadUrl = "";
	/** 当前用户协议版本 */
	public static String agreementVersion = "1.0.0";
}

/*
 * Static fields shared between the scan request and QRCodeScanActivity, which reads the callback,
 * activity and extend when the scan ends.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;

import com.quararex.ghome.sdk.common.IGHomeApi;

/**
 * 扫码的调用方：Intent无法传递回调对象，由GHome.scanQRCode写入，QRCodeScanActivity读取
 */
public class QRCodeStaticField {

	public static IGHomeApi.Callback qrcodeCallback;

	public static Activity qrcodeActivity;

	public static String qrcodeExtend;
}

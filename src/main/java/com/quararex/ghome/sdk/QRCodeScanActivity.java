/*
 * Opens the camera on a full-screen SurfaceView, tries to decode a QR code from each preview frame
 * with ZXing, and reports to the caller stored in QRCodeStaticField. finishWith is the only exit.
 * Its done flag lets only the first outcome reach the callback, whether that is a decoded code, a
 * camera failure or a back press. It also releases the camera before finishing. The camera is
 * released as well when the surface or the activity is destroyed.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nornetia.gameplus.log.LogDebugger;
import com.quararex.ghome.sdk.common.GHomeApiBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码界面：相机预览帧交给ZXing识别，识别到的第一个结果回调给CP后关闭
 */
public class QRCodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	/**
	 * Set once by finishWith; any frame arriving after that is ignored.
	 */
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure while opening or starting the camera is reported with code -1 and closes
			// the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			finishWith(-1, "无法打开相机", new HashMap<String, String>());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		if (done) {
			return;
		}
		// The whole preview frame is read as luminance at the preview size, with no crop and no
		// rotation.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			Map<String, String> map = new HashMap<String, String>();
			map.put("result", result.getText());
			// extend is passed through unchanged from the stored scan request.
			map.put("extend", QRCodeStaticField.qrcodeExtend);
			finishWith(0, "扫码成功", map);
		} catch (Exception e) {
			// 本帧没有识别到二维码，等待下一帧
		}
	}

	@Override
	public void onBackPressed() {
		// Back is reported as -100 instead of simply closing, so the caller always gets an answer.
		finishWith(-100, "取消扫码", new HashMap<String, String>());
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	private void finishWith(int code, String message, Map<String, String> data) {
		if (done) {
			return;
		}
		// Set before the callback runs, so a late frame or a second exit path returns early.
		done = true;
		LogDebugger.println("QRCodeScanActivity -> code=" + code + " data=" + data);
		releaseCamera();
		GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, code, message, data);
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The preview callback is removed first, so no frame arrives during stopPreview and
			// release. camera is then set to null, so later calls from onDestroy or
			// surfaceDestroyed do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}

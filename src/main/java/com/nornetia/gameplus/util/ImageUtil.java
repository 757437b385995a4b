package com.nornetia.gameplus.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import com.nornetia.gameplus.log.LogDebugger;

public class ImageUtil {

	/**
	 * 把view截图保存到相册
	 */
	public static void screenshotAndSave2Gallary(Activity activity, View view) {
		String uri = null;
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
					"gl_" + System.currentTimeMillis(), "");
		} catch (Exception e) {
			LogDebugger.error("ImageUtil", "screenshot failed: " + e);
		}
		ToastUtil.showMessage(activity, uri != null ? "截图已保存到相册" : "截图保存失败");
	}
}

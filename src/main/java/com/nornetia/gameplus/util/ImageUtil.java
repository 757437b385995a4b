/*
 * Draws a view into a bitmap, writes it as PNG to the shared image collection, then shows a toast
 * saying whether it worked.
 */
package com.nornetia.gameplus.util;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.nornetia.gameplus.log.LogDebugger;

import java.io.OutputStream;

public class ImageUtil {

	/**
	 * 把view截图保存到相册
	 */
	public static void screenshotAndSave2Gallary(Activity activity, View view) {
		String uri = null;
		try {
			// A view that has not been laid out has zero size; createBitmap then throws, which
			// leads to the failure toast.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "gl_" + System.currentTimeMillis() + ".png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri saved = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = activity.getContentResolver().openOutputStream(saved);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// uri is set only after the stream is closed, so the success toast needs every step to
			// finish without an exception.
			uri = saved.toString();
		} catch (Exception e) {
			LogDebugger.error("ImageUtil", "screenshot failed: " + e);
		}
		ToastUtil.showMessage(activity, uri != null ? "截图已保存到相册" : "截图保存失败");
	}
}

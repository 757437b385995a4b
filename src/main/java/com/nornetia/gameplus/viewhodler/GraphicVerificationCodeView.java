/*
 * Shows a graphic verification image and sends the code the user types, together with
 * InputPhoneView.checkCodeGuid and LoginInputPasswordView.phoneNum, to
 * GamePlus.my_picCheckSmsSend. The image is downloaded from InputPhoneView.checkCodeUrl on a
 * background AsyncTask and retried every 500 ms until a download succeeds. A successful response
 * overwrites the static guid, URL and next-action fields on InputPhoneView. Next action "8" keeps
 * the user here and loads a new image; any other value switches to the reset view. The dialog's
 * processingFlag and progress messages frame each request.
 */
package com.nornetia.gameplus.viewhodler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_picCheckSmsSendCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.GeneralModel;
import com.nornetia.gameplus.util.AlertAndToastUtil;
import com.nornetia.gameplus.util.ErrorCodeUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GraphicVerificationCodeView extends ViewHodler implements
		View.OnClickListener {
	private static int layoutId;
	public static final String TYPE_SMS_LOGIN = "4";
	/* 图形验证码 */
	private EditText mCode;
	/* 下一步按钮 */
	private Button mLoginNext;
	/* 关闭按钮 */
	private Button mCloseButton;
	
	private ImageView graphicVerCodeImage;
	
	private TextView title;

	public GraphicVerificationCodeView(Activity act, GLoginDialog dialog,
			LoginCallback logincallback) {
		this(act, getlayoutId(act), logincallback, dialog);
		mydialog = dialog;
	}

	private GraphicVerificationCodeView(Activity context, int layoutId,
			LoginCallback logincallback, GLoginDialog _dialog) {
		super(context, layoutId, logincallback, _dialog);
	}

	public static int getlayoutId(Activity act) {
		if (Assembly.isPortrait) {
			layoutId = ResourceUtil.getLayoutId(act,
					"gl_login_graphic_verification_code_portrait");
		} else {
			layoutId = ResourceUtil.getLayoutId(act,
					"gl_login_graphic_verification_code");
		}
		return layoutId;
	}

	@Override
	public void initDataAndSetLiscener() {
		System.out.println("init data and setLiscener");
		mCloseButton = (Button) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_btn_close"));
		mCode = (EditText) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_edit_login_phone"));
		
		title = (TextView) mydialog.findViewById(ResourceUtil.getId(myact, "gl_txt_title"));
		mLoginNext = (Button) mydialog.findViewById(ResourceUtil.getId(myact,
				"gl_btn_login_next"));
		graphicVerCodeImage = (ImageView) mydialog.findViewById(ResourceUtil.getId(myact,
				"iv_graphic_verification_code"));
		
		mCloseButton.setOnClickListener(this);
		mLoginNext.setOnClickListener(this);
		graphicVerCodeImage.setOnClickListener(this);
		
		// Loads the first image as soon as the views are bound; tapping the image later loads it
		// again.
		new GetBitmapTask(graphicVerCodeImage,InputPhoneView.checkCodeUrl).execute();
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(myact, "gl_btn_close")) {
			// Close returns to the previous view instead of dismissing the dialog.
			gobackView();
		} else if (id == ResourceUtil.getId(myact, "gl_btn_login_next")) {
			checkGraphicCode();
		} else if (id == ResourceUtil.getId(myact, "iv_graphic_verification_code")) {
			// Reads checkCodeUrl at click time, so the image comes from the latest URL the server
			// returned.
			new GetBitmapTask(graphicVerCodeImage,InputPhoneView.checkCodeUrl).execute();
		}
	}

	private void checkGraphicCode() {
		String codeStr = mCode.getText().toString().trim();
		// The text is trimmed first, so spaces alone count as empty and only a toast is shown.
		if (TextUtils.isEmpty(codeStr)) {
			AlertAndToastUtil
					.showMessage(myact,
							"请输入图形验证码",
							ErrorCodeUtil.TYPE_TOAST);
			return;
		}
		// While a request is pending, further taps on the next button are ignored.
		if (!mydialog.processingFlag) {
			mydialog.processingFlag = true;
			my_picCheckSmsSendCallback _callback = new my_picCheckSmsSendCallback() {
				@Override
				public void callback(Map<?, ?> data) {
					if (data != null && data.get("code") != null) {
						if ("0".equals(data.get("code"))) {
							
							String dataStr = (String) data.get("data");
							GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,
									GeneralModel.class);
							if (mGeneralModel==null) {
								// A success code whose payload cannot be bound to GeneralModel is
								// reported with the fixed code -10869602 and fallback text.
								doToastAndCallback(Integer.valueOf("-10869602"), ErrorCodeUtil
										.getMessageByErrorCode("-10869602",
										"请求数据错误"),new HashMap<String,String>());
							} else {
								// These static fields are shared with InputPhoneView, so the next
								// image load and the next submission use the values returned here.
								InputPhoneView.nextAction = mGeneralModel.getNextAction();
								InputPhoneView.checkCodeGuid = mGeneralModel.getCheckCodeGuid();
								InputPhoneView.checkCodeUrl = mGeneralModel.getCheckCodeUrl();
								// For example, nextAction "8" with a new checkCodeUrl reloads the
								// image in place and the user retries; "2" would leave for
								// VIEW_TAG_RESET.
								if (InputPhoneView.nextAction.equals("8")) {
									new GetBitmapTask(graphicVerCodeImage,InputPhoneView.checkCodeUrl).execute();
								} else {
									switchViews("VIEW_TAG_RESET",false);
								}
							}
						} else {
							// Code "18" resets the secure key; the server code and message are
							// then passed on.
							if ("18".equals(data.get("code"))) {
								GamePlus.resetSecureKey();
							}
							doToastAndCallback(Integer.valueOf(data.get("code").toString()), ErrorCodeUtil
									.getMessageByErrorCode(data.get("code")
											.toString(), data.get("message")
											.toString()),new HashMap<String,String>());
						}
					} else {
						doToastAndCallback(Integer.valueOf("-10869601"), ErrorCodeUtil
								.getMessageByErrorCode("-10869601",
										"网络超时，请稍候再试"),new HashMap<String,String>());
					}
					// Runs on every path, matching the show message sent before the call.
					mydialog.sendMessage(GLoginDialog.MSG_HIDE_PROGRESS);
				}
			};
			mydialog.sendMessage(GLoginDialog.MSG_SHOW_PROGRESS);
			GamePlus.my_picCheckSmsSend(myact, _callback,
					codeStr,InputPhoneView.checkCodeGuid,LoginInputPasswordView.phoneNum);

		}
	}

	// 读取网络图片
	private Bitmap getHttpBitmap(String url) {
		// Runs on the AsyncTask worker thread and returns null for a malformed URL, an I/O error,
		// or bytes that BitmapFactory cannot decode; connect and read each time out after 10
		// seconds.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			Log.d("graphic url", url);
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myFileUrl == null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnects in finally so the connection is released after both success and failure.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

	/**
	 * Downloads the image in doInBackground on a worker thread; onPostExecute then sets it on the
	 * UI thread.
	 */
	private class GetBitmapTask extends AsyncTask<Void, Integer, Bitmap> {

		private String url;

		private ImageView imageView;

		private Bitmap bitmap;

		public GetBitmapTask(ImageView imageView, String url) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			bitmap = getHttpBitmap(url);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			LogDebugger.debug("Ghome", "GetBitmapTask bitmap");
			if (result != null) {
				imageView.setImageBitmap(result);
			} else {
				// 获取失败时500毫秒后重新获取
				Handler handler = new Handler(Looper.getMainLooper());
				// On failure the retry builds a new task from the outer class's current image view
				// and URL, not this task's fields, so a URL changed in the meantime is used;
				// retries repeat every 500 ms with no limit.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new GetBitmapTask(graphicVerCodeImage,InputPhoneView.checkCodeUrl)
								.execute();
					}
				}, 500);
			}
		}
	}

}

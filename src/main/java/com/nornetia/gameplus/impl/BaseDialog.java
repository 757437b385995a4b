/*
 * A dialog base in which background work can switch a progress spinner on and off through messages
 * handled on the main looper. processingFlag is public and is cleared only by the hide message, so
 * whoever sets it must send MSG_HIDE_PROGRESS to let submissions through again.
 */
package com.nornetia.gameplus.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 登录对话框的基类：sendMessage(0)显示等待进度，sendMessage(1)隐藏进度并清除processingFlag，均在主线程执行
 */
public class BaseDialog extends Dialog {

	public static final int MSG_SHOW_PROGRESS = 0;
	public static final int MSG_HIDE_PROGRESS = 1;

	protected LayoutInflater factory;
	/** 请求处理中，置位期间忽略重复提交 */
	public boolean processingFlag = false;

	private ProgressBar progressBar;

	/**
	 * Bound to the main looper, so sendMessage may be called from any thread while the views are
	 * still changed only on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_PROGRESS) {
				showProgress();
			} else if (msg.what == MSG_HIDE_PROGRESS) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// Cleared even when no progress bar was ever shown.
				processingFlag = false;
			}
		}
	};

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
	}

	public void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/** 进度条盖在对话框内容之上（窗口的DecorView是FrameLayout） */
	private void showProgress() {
		// Created once and reused. bringToFront keeps it above content views added after it was
		// created.
		if (progressBar == null) {
			progressBar = new ProgressBar(getContext());
			((ViewGroup) getWindow().getDecorView()).addView(progressBar, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
	}
}

/*
 * Runs each GLPostRequest's blocking execute on a pooled background thread, then posts deliver to
 * the main looper, so request callbacks always run on the main thread.
 */
package com.nornetia.gameplus.api.impl.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 在后台线程执行请求，结果投递到主线程
 */
public class GLRequestExecutor {

	/**
	 * A cached pool runs requests concurrently, so answers may arrive in a different order than
	 * the requests were sent; daemon threads do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GLRequest");
			t.setDaemon(true);
			return t;
		}
	});

	public static void doAsync(final GLPostRequest request) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> result = request.execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						request.deliver(result);
					}
				});
			}
		});
	}
}

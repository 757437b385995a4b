/*
 * Wraps one blocking form POST that carries a sign header. execute runs on a worker thread and
 * turns the JSON reply into a flat map of strings, or null on any error. deliver then runs on the
 * main thread and calls onSuccess for code "0" and onFailure for everything else, null included.
 */
package com.nornetia.gameplus.api.impl.network;

import com.nornetia.gameplus.log.LogDebugger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一次POST请求：表单数据postData，请求头sign。
 * 返回的JSON {"code","message","data"} 转为全部为字符串的Map：code为"0"时onSuccess，其他code时onFailure，
 * 网络或解析失败时onFailure(null)。由GLRequestExecutor在后台线程执行，结果在主线程回调。
 */
public abstract class GLPostRequest {
	/**
	 * In milliseconds, used for both connecting and reading, so one call can take up to about 20
	 * seconds before failing.
	 */
	private static final int TIMEOUT = 10000;

	private final String url;
	private final String postData;
	private final String sign;

	public GLPostRequest(String url, String postData, String sign) {
		this.url = url;
		this.postData = postData;
		this.sign = sign;
	}

	protected abstract void onSuccess(Map<?, ?> data);

	protected abstract void onFailure(Map<?, ?> data);

	/**
	 * 发送请求（阻塞）
	 *
	 * @return 返回的Map，失败时为null
	 */
	Map<String, String> execute() {
		HttpURLConnection conn = null;
		try {
			LogDebugger.println("GLPostRequest " + url + " " + postData);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("sign", sign);
			// The body is written and closed before getInputStream, which is the point where the
			// request is actually sent and the response read.
			OutputStream out = conn.getOutputStream();
			out.write(postData.getBytes("UTF-8"));
			out.close();

			// HttpURLConnection throws here on an error HTTP status, so such replies end in the
			// catch and give null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			String text = body.toString("UTF-8");
			LogDebugger.println("GLPostRequest " + url + " -> " + text);

			JSONObject json = new JSONObject(text);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Numbers and nested objects are stored as their text, so a JSON code 0 becomes
				// "0" and matches deliver's string test; JSON null stays null.
				map.put(key, json.isNull(key) ? null : json.get(key).toString());
			}
			return map;
		} catch (Exception e) {
			LogDebugger.error("GLPostRequest", url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 在主线程分发结果 */
	void deliver(Map<String, String> result) {
		// A null result, meaning a network or parse failure, goes to onFailure(null).
		if (result != null && "0".equals(result.get("code"))) {
			onSuccess(result);
		} else {
			onFailure(result);
		}
	}
}

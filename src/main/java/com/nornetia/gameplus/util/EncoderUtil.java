/*
 * URL-encodes text as UTF-8, turning spaces into +. The checked exception cannot occur, because
 * every Java platform supports UTF-8.
 */
package com.nornetia.gameplus.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncoderUtil {

	/**
	 * UTF-8 URL编码，null按空串处理
	 */
	public static String encode(String str) {
		try {
			return URLEncoder.encode(str == null ? "" : str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

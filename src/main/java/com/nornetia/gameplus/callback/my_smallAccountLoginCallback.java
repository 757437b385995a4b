/*
 * Raw smallaccountlogin server map, or null on network failure.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_smallAccountLoginCallback {
	void callback(Map<?, ?> data);
}

/*
 * Gets the raw smscode server map, or null on failure.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_requestSmsCodeCallback {
	void callback(Map<?, ?> data);
}

/*
 * Raw server map for login-type calls, or null on failure.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_loginCallback {
	void callback(Map<?, ?> data);
}

/*
 * Gets the raw smallaccounts server map, or null on failure.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_querySmallAccountCallback {
	void callback(Map<?, ?> data);
}

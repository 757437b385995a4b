/*
 * Map listener that GamePlus stores and returns through its global setter.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface GlobalCallback {
	void callback(Map<?, ?> data);
}

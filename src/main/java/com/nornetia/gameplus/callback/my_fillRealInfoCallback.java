/*
 * Gets the raw realinfo server map, or null on failure.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_fillRealInfoCallback {
	void callback(Map<?, ?> data);
}

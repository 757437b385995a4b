/*
 * Gets the raw piccheck server map, or null on failure.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_picCheckSmsSendCallback {
	void callback(Map<?, ?> data);
}

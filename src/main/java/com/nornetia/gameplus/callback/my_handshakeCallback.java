/*
 * Gets the raw handshake server map, or null on failure.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_handshakeCallback {
	void callback(Map<?, ?> data);
}

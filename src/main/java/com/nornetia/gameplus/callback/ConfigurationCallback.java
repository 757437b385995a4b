/*
 * Receives the config result; data is "" on failure.
 */
package com.nornetia.gameplus.callback;

public interface ConfigurationCallback {
	void callback(int code, String msg, String data);
}

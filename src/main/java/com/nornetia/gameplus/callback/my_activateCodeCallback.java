/*
 * Gets the activation view's final code with the dialog's data.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_activateCodeCallback {
	void callback(int code, Map<?, ?> result);
}

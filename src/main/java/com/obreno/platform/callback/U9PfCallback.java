package com.obreno.platform.callback;

/**
 * The channel's listener for its results; type is one of U9GCCallbackConstants.
 */
public interface U9PfCallback {
	void onCallback(int type, String result);
}

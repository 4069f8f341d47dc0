package com.obreno.u9gcplugin.callback;

/**
 * The game's listener for plugin results; type is one of U9GCCallbackConstants.
 */
public interface U9GCCallback {
	void onCallback(int type, String result);
}

package org.cocos2dx.javascript;

import android.util.Log;

/**
 * The game's debug log. It stays silent until JS turns it on with SDKAction.OPEN_SDK_LOG.
 */
public class MyLog {
	private static final String TAG = "MyLog";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	public static void i(String msg) {
		if (debugMode) {
			Log.i(TAG, msg);
		}
	}
}

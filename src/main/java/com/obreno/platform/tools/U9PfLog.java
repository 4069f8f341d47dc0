package com.obreno.platform.tools;

import android.util.Log;

/**
 * The channel's log. It stays silent until openLog, which meta-data open_log "true" calls.
 */
public class U9PfLog {
	private static final String TAG = "U9PfLog";
	private static boolean open = false;

	public static void openLog() {
		open = true;
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (open) {
			Log.i(tag, msg);
		}
	}
}

package org.cocos2dx.javascript;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's native bridge into the game's JS: it keeps, in order, each result
 * that JS would receive, and logs it under the tag JSAdapter.
 */
public class JSAdapter {

	public static final List<String> received = new ArrayList<String>();

	public static void nativeOnCommonPlatformResult(String className, String data) {
		received.add(data);
		Log.i("JSAdapter", data);
	}
}

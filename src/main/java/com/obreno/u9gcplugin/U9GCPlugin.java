/*
 * One shared object passes the game's calls to the channel. Every method looks up
 * U9Platform.getInstance() again and passes its arguments through unchanged. Init wraps the game's
 * U9GCCallback in a U9PfCallback that hands on type and result as they arrive. The lifecycle
 * methods follow the host activity's events.
 */
package com.obreno.u9gcplugin;

import android.app.Activity;
import android.content.Intent;

import com.obreno.channel.U9Platform;
import com.obreno.platform.callback.U9PfCallback;
import com.obreno.platform.sdkinterface.U9PfImp;
import com.obreno.u9gcplugin.callback.U9GCCallback;

import java.util.Map;

/**
 * The game's entry to the channel: each call goes to the channel's U9PfImp, and each channel
 * result goes on to the game's U9GCCallback.
 */
public class U9GCPlugin {

	private static U9GCPlugin instance = null;

	/**
	 * The method is synchronized, so concurrent first calls still share one instance.
	 */
	public static synchronized U9GCPlugin getInstance() {
		if (instance == null) {
			instance = new U9GCPlugin();
		}
		return instance;
	}

	/**
	 * Resolved on every call, so each call goes to whatever U9Platform.getInstance returns at that
	 * moment; no reference is kept here.
	 */
	private U9PfImp channel() {
		return U9Platform.getInstance();
	}

	/**
	 * The game's callback is captured by the wrapper, so a null callback fails only when the
	 * channel first reports a result.
	 */
	public void u9GCInit(Activity activity, Map<String, String> params, final U9GCCallback callback) {
		channel().u9PfInit(activity, params, new U9PfCallback() {
			@Override
			public void onCallback(int type, String result) {
				// Type and result pass through unchanged, so the game sees exactly the channel's
				// codes.
				callback.onCallback(type, result);
			}
		});
	}

	public void u9GCLogin() {
		channel().u9PfLogin();
	}

	public void u9GCUserCenter() {
		channel().u9PfUserCenter();
	}

	public void u9GCPay(Map<String, String> params) {
		channel().u9PfPay(params);
	}

	public void u9GCLogout() {
		channel().u9PfLogout();
	}

	public void u9GCEnterGameHome(Map<String, String> params) {
		channel().u9PfEnterGameHome(params);
	}

	public void u9GCCreateRole(Map<String, String> params) {
		channel().u9PfCreateRole(params);
	}

	public void u9GCRoleLevelUp(Map<String, String> params) {
		channel().u9PfRoleLevelUp(params);
	}

	public void u9GCExitGame() {
		channel().u9PfExitGame();
	}

	public void onCreate(Activity activity) {
		channel().onCreate(activity);
	}

	public void onResume() {
		channel().onResume();
	}

	public void onPause() {
		channel().onPause();
	}

	public void onStop() {
		channel().onStop();
	}

	public void onRestart() {
		channel().onRestart();
	}

	public void onDestroy() {
		channel().onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		channel().onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		channel().onNewIntent(intent);
	}
}

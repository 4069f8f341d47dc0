/*
 * A channel implements these calls, and U9GCPlugin forwards the game's requests to U9Platform
 * through this interface. Init comes first and supplies the callback that later carries the
 * channel's results. U9GCPlugin forwards only some of the methods. The lifecycle methods mirror
 * the host activity's events.
 */
package com.obreno.platform.sdkinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obreno.platform.callback.U9PfCallback;

import java.util.Map;

/**
 * What a channel implements for U9GCPlugin: the account, pay and role calls, and the host
 * activity's lifecycle.
 */
public interface U9PfImp {

	/**
	 * The callback passed here is the one the channel later uses for every result, with a type
	 * taken from U9GCCallbackConstants.
	 */
	void u9PfInit(Activity activity, Map<String, String> aps, U9PfCallback callback);

	void u9PfLogin();

	void u9PfLogout();

	void u9PfUserCenter();

	void u9PfAccountSwitch();

	void u9PfExitGame();

	void u9PfRealNameRegister();

	void u9PfAntiAddictionQuery();

	void u9PfEnterGameHome(Map<String, String> params);

	void u9PfCreateRole(Map<String, String> params);

	void u9PfRoleLevelUp(Map<String, String> params);

	void u9PfPay(Map<String, String> params);

	void u9PfGameUpdate();

	/**
	 * Declares the same NameNotFoundException as MetaDataTool's meta-data lookups.
	 */
	String getU9PfUserDefinedParams(Activity activity, String key)
			throws PackageManager.NameNotFoundException;

	void u9PfBindPhone();

	void onCreate(Activity activity);

	void onResume();

	void onPause();

	void onStop();

	void onRestart();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);

	void onApplicationCreate(Context context);
}

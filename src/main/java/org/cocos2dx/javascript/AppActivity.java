/*
 * Every lifecycle override calls super first and then U9Activity's matching method, so the
 * engine's own handling has already run when the channel sees the event. onCreate hands the
 * activity to ChannelSDK and then to U9Activity, and the other overrides rely on that setup.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: it hands itself to ChannelSDK and U9Activity, and forwards its
 * lifecycle to U9Activity's U9_on* methods.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ChannelSDK receives the activity before U9Activity does; this order is kept on every
		// start.
		ChannelSDK.getInstance().initSDK(this);
		U9Activity.getInstance().initU9Activity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart is forwarded to U9Activity even though U9PfImp declares no onStart.
		U9Activity.getInstance().U9_onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		U9Activity.getInstance().U9_onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		U9Activity.getInstance().U9_onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		U9Activity.getInstance().U9_onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		U9Activity.getInstance().U9_onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		U9Activity.getInstance().U9_onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		U9Activity.getInstance().U9_onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The tests' wake-up intents, which carry a platform and an open id as extras, reach the
		// channel through this method.
		U9Activity.getInstance().U9_onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results go to U9Activity after the engine has seen them.
		U9Activity.getInstance().U9_onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

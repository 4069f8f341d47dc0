package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

/**
 * Stand-in for Tencent's YSDK sign-in and billing service, with only the calls U9Platform makes.
 * Sign-in needs the client app (WeChat com.tencent.mm, QQ com.tencent.mobileqq) installed and
 * answers at once with a made-up user; billing answers unpaid unless a test has called
 * answerPaid(true). The lifecycle calls have nothing to do here.
 */
public class YSDKApi {

	private static final String TAG = "YSDK";
	private static Activity activity;
	private static UserListener userListener;
	private static BuglyListener buglyListener;
	private static ePlatform signedIn;
	private static boolean paid = false;

	public static void onCreate(Activity a) {
		activity = a;
	}

	public static void handleIntent(Intent intent) {
	}

	public static void onResume(Activity a) {
	}

	public static void onPause(Activity a) {
	}

	public static void onStop(Activity a) {
	}

	public static void onRestart(Activity a) {
	}

	public static void onDestroy(Activity a) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener) {
		buglyListener = listener;
	}

	public static boolean isPlatformInstalled(ePlatform platform) {
		try {
			activity.getPackageManager().getPackageInfo(platform == ePlatform.WX ? "com.tencent.mm" : "com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Signs in on the platform: the same open id for the platform each time, fresh tokens.
	 */
	public static void login(ePlatform platform) {
		signedIn = platform;
		String openId = UUID.nameUUIDFromBytes((platform + activity.getPackageName()).getBytes())
				.toString().replace("-", "").toUpperCase();
		String pf = "ysdk_" + platform.name().toLowerCase();
		Log.i(TAG, "login " + platform + " open_id=" + openId);
		userListener.OnLoginNotify(new UserLoginRet(0, openId, fresh(), fresh(), pf, fresh()));
	}

	private static String fresh() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The platform of the signed-in user: QQ 1, WeChat 2, none 0.
	 */
	public static int getLoginRecord(UserLoginRet ret) {
		return signedIn == ePlatform.QQ ? 1 : signedIn == ePlatform.WX ? 2 : 0;
	}

	public static void logout() {
		signedIn = null;
	}

	public static boolean switchUser(boolean useLaunchUser) {
		return false;
	}

	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
			String ysdkExt, PayListener listener) {
		PayRet ret = new PayRet();
		if (paid) {
			ret.ret = 0;
			ret.payState = 0;
			ret.realSaveNum = Integer.parseInt(saveValue);
		} else {
			ret.flag = 4001;
			ret.payState = 1;
		}
		Log.i(TAG, "recharge " + saveValue + " in zone " + zoneId + ": " + ret);
		listener.OnPayNotify(ret);
	}

	/**
	 * Makes billing answer paid (true) or unpaid (false). Only tests call this.
	 */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}
}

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
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.UUID;

/**
 * Stand-in for Tencent's YSDK sign-in and billing service, with only the calls U9Platform makes.
 * Sign-in needs the client app (WeChat com.tencent.mm, QQ com.tencent.mobileqq) installed and
 * answers at once with a made-up user, told to the listener if one is set; an intent that names a
 * platform account (EXTRA_PLATFORM, QQ or WX, and EXTRA_OPEN_ID) is a wake-up from that platform's
 * app, and switchUser(true) signs in the account of the last one that named another account.
 * Billing answers unpaid unless a test has called answerPaid(true). The other lifecycle calls
 * have nothing to do here.
 */
public class YSDKApi {

	public static final String EXTRA_PLATFORM = "ysdk_platform";
	public static final String EXTRA_OPEN_ID = "ysdk_open_id";
	private static final String TAG = "YSDK";
	private static Activity activity;
	private static UserListener userListener;
	private static BuglyListener buglyListener;
	private static ePlatform signedIn;
	private static String signedInOpenId;
	private static ePlatform woken;
	private static String wokenOpenId;
	private static boolean paid = false;

	public static void onCreate(Activity a) {
		activity = a;
	}

	/**
	 * A wake-up answers 3303 when another account than the one it names is signed in, else 3302.
	 */
	public static void handleIntent(Intent intent) {
		String platform = intent.getStringExtra(EXTRA_PLATFORM);
		String openId = intent.getStringExtra(EXTRA_OPEN_ID);
		if (platform == null || openId == null) {
			return;
		}
		WakeupRet ret = new WakeupRet();
		boolean other = signedIn != null && !(signedIn.name().equals(platform) && signedInOpenId.equals(openId));
		ret.flag = other ? 3303 : 3302;
		if (other) {
			woken = ePlatform.valueOf(platform);
			wokenOpenId = openId;
		}
		Log.i(TAG, "wakeup " + platform + " open_id=" + openId + ": flag " + ret.flag);
		if (userListener != null) {
			userListener.OnWakeupNotify(ret);
		}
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
		signIn(platform, openId(platform));
	}

	private static void signIn(ePlatform platform, String openId) {
		signedIn = platform;
		signedInOpenId = openId;
		String pf = "ysdk_" + platform.name().toLowerCase();
		Log.i(TAG, "login " + platform + " open_id=" + openId);
		if (userListener != null) {
			userListener.OnLoginNotify(new UserLoginRet(0, openId, fresh(), fresh(), pf, fresh()));
		}
	}

	private static String openId(ePlatform platform) {
		return UUID.nameUUIDFromBytes((platform + activity.getPackageName()).getBytes())
				.toString().replace("-", "").toUpperCase();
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
		woken = null;
	}

	/**
	 * true signs in the account that the last wake-up named, told to the listener like a login,
	 * and answers false when no wake-up named another account; false keeps the signed-in account:
	 * true while one is signed in, false when none is.
	 */
	public static boolean switchUser(boolean useLaunchUser) {
		if (!useLaunchUser) {
			return signedIn != null;
		}
		if (woken == null) {
			return false;
		}
		ePlatform platform = woken;
		woken = null;
		signIn(platform, wokenOpenId);
		return true;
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

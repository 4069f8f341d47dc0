package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.obreno.channel.U9Platform;
import com.obreno.channel.params.MetaDataTool;
import com.obreno.platform.httphelper.HttpHelper;
import com.obreno.platform.tools.U9PfLog;
import com.obreno.server.U9Server;
import com.tencent.ysdk.api.YSDKApi;
import com.youlongteng.channelstatistics.ChannelStatistics;

import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts AppActivity as Android would, with the passport and pay stand-in server where the
 * manifest points. The program's singletons live as long as the process, and Robolectric keeps
 * one process for all tests, so each test first puts them back as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String SECRET = "YOUR_APP_SECRET";
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;
	protected U9Server server;
	protected int port;

	@Before
	public void startApp() throws Exception {
		Timer timer = ReflectionHelpers.getStaticField(U9Platform.class, "timer");
		if (timer != null) {
			timer.cancel();
		}
		ReflectionHelpers.setStaticField(U9Platform.class, "timer", null);
		ReflectionHelpers.setStaticField(U9Platform.class, "u9Platform", null);
		ReflectionHelpers.setStaticField(U9Platform.class, "mToken", null);
		ReflectionHelpers.setStaticField(U9Platform.class, "isHadTicket", false);
		ReflectionHelpers.setStaticField(U9Platform.class, "isHadInit", false);
		ReflectionHelpers.setStaticField(U9Platform.class, "isHadClickedLogin", false);
		ReflectionHelpers.setStaticField(U9Platform.class, "loginFlag", -1);
		ReflectionHelpers.setStaticField(U9Activity.class, "instance", null);
		ReflectionHelpers.setStaticField(U9Activity.class, "isU9Login", false);
		ReflectionHelpers.setStaticField(U9Activity.class, "channel", "");
		ReflectionHelpers.setStaticField(U9Activity.class, "sub_channel", "");
		ReflectionHelpers.setStaticField(ChannelSDK.class, "instance", null);
		ReflectionHelpers.setStaticField(HttpHelper.class, "instance", null);
		MyLog.setDebugMode(false);
		ReflectionHelpers.setStaticField(U9PfLog.class, "open", false);
		YSDKApi.logout();
		YSDKApi.answerPaid(false);
		JSAdapter.received.clear();
		ChannelStatistics.events.clear();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		port = new URL(MetaDataTool.getMetaDataByKey(activity, "u9_passport_url")).getPort();
		server = new U9Server(port, SECRET);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs what the UI thread was handed until done holds or 5 s have passed. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives a request that should not have been sent the time to arrive. */
	protected static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > end);
	}

	protected static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	protected static JSONObject lastResult() throws Exception {
		return new JSONObject(JSAdapter.received.get(JSAdapter.received.size() - 1));
	}

	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	protected void tap(String idName) {
		View view = ShadowDialog.getLatestDialog()
				.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
		view.performClick();
	}

	/** Hands AppActivity the intent with which the platform's app (QQ or WX) opens the game. */
	protected void wakeUp(String platform, String openId) {
		controller.newIntent(new Intent().putExtra(YSDKApi.EXTRA_PLATFORM, platform).putExtra(YSDKApi.EXTRA_OPEN_ID, openId));
	}

	/** Init, then a tap on WeChat in the login dialog. */
	protected void startWeChatLogin() {
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		install("com.tencent.mm");
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		tap("llLeft");
	}

	/** A WeChat login through the dialog; returns the login result JS receives. */
	protected JSONObject logIn() throws Exception {
		startWeChatLogin();
		await(() -> JSAdapter.received.stream().anyMatch(r -> r.contains("\"action\":100100")));
		return lastResult();
	}

	/** Logout, then WeChat in the login dialog again, past the 2000 ms that keep a repeat out. */
	protected void logOutAndInAgain() {
		ChannelSDK.callCommonPlatform("{\"action\":100200,\"status\":2}");
		ReflectionHelpers.setField(U9Activity.getInstance(), "methodLoginTimeL", 0L);
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		tap("llLeft");
	}
}

/*
 * Drives ChannelSDK through the same JSON entry points JS uses. Each test checks the return
 * values, the messages collected in JSAdapter.received, the events in ChannelStatistics and the
 * tagged logs. AppTestBase starts a fresh activity with reset singletons for each test, so no
 * state carries over between tests.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.youlongteng.channelstatistics.ChannelStatistics;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The JS bridge jobs: init, channel info, quit, user center, ads, logs, files, lifecycle. */
public class ChannelSDKTest extends AppTestBase {

	@Test
	public void initSendsChannelAndDeviceToJs() throws Exception {
		// The init result gives sandbox false, channel yyb and sub channel 1001, and statistics
		// records init followed by launch.
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		JSONObject result = lastResult();
		assertEquals(901100, result.getInt("action"));
		assertFalse(result.getBoolean("sandbox"));
		assertEquals("yyb", result.getString("channel"));
		assertEquals("1001", result.getString("sub_channel"));
		// 36 characters is the text form of a UUID: 32 hex digits plus four hyphens.
		assertEquals(36, result.getString("uuid").length());
		assertEquals(Arrays.asList("init YOUR_APP_KEY yyb 1001", "launch"), ChannelStatistics.events);
	}

	@Test
	public void channelInfoIsEmptyUntilInit() throws Exception {
		String info = "{\"action\":901000,\"status\":1}";
		// Before init, both fields come back as empty strings, because AppTestBase resets
		// U9Activity's channel and sub_channel to "".
		assertEquals("{\"action\":901000,\"status\":1,\"channel\":\"\",\"sub_channel\":\"\"}",
				ChannelSDK.callCommonPlatformRetString(info));
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		assertEquals("{\"action\":901000,\"status\":1,\"channel\":\"yyb\",\"sub_channel\":\"1001\"}",
				ChannelSDK.callCommonPlatformRetString(info));
	}

	@Test
	public void quitAndUnknownActionAnswerJs() throws Exception {
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		ChannelSDK.callCommonPlatform("{\"action\":800300,\"status\":1}");
		// The quit call is answered by echoing its action and status; the unknown action 123 gets
		// the same echo plus a memo.
		assertEquals("{\"action\":800300,\"status\":1}", lastResult().toString());
		ChannelSDK.callCommonPlatform("{\"action\":123,\"status\":1}");
		assertEquals("{\"action\":123,\"status\":1,\"memo\":\"SDKAction error!\"}", lastResult().toString());
	}

	@Test
	public void userCenterSaysThereIsNone() {
		U9Activity.getInstance().U9UserCenter();
		assertEquals("暂无用户中心功能", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adsAnswerStatusAndEvents() throws Exception {
		// With isAdOk set, the first status query returns 1. After a show it returns 0, and a
		// query with no type also returns 0. None of these calls sends anything to JS.
		U9Activity.isAdOk = true;
		assertEquals(1, ChannelSDK.callCommonPlatformRet("{\"action\":140200,\"type\":4}"));
		ChannelSDK.callCommonPlatform("{\"action\":140100,\"type\":4}");
		assertEquals(0, ChannelSDK.callCommonPlatformRet("{\"action\":140200,\"type\":4}"));
		assertEquals(0, ChannelSDK.callCommonPlatformRet("{\"action\":140200}"));
		assertTrue(JSAdapter.received.isEmpty());

		// A show with no type does send to JS. All four messages carry type 1: the show itself and
		// the failed-to-load and loaded events carry status 3, and only the closed event carries
		// status 0.
		ChannelSDK.callCommonPlatform("{\"action\":140100}");
		ChannelSDK.getInstance().onAdClosed();
		ChannelSDK.getInstance().onAdFailedToLoad(3);
		ChannelSDK.getInstance().onAdLoaded();
		assertEquals(Arrays.asList("{\"action\":140100,\"status\":3,\"type\":1}",
				"{\"action\":140100,\"status\":0,\"type\":1}",
				"{\"action\":140100,\"status\":3,\"type\":1}",
				"{\"action\":140100,\"status\":3,\"type\":1}"), JSAdapter.received);
	}

	@Test
	public void sdkLogWritesOnlyOnceOpened() {
		// All three calls return 1, but only the message sent after the 990199 call appears in the
		// MyLog log.
		assertEquals(1, ChannelSDK.callCommonPlatformRet("{\"action\":990198,\"msg\":\"early\"}"));
		assertEquals(1, ChannelSDK.callCommonPlatformRet("{\"action\":990199}"));
		assertEquals(1, ChannelSDK.callCommonPlatformRet("{\"action\":990198,\"msg\":\"late\"}"));
		List<String> log = logs("MyLog");
		assertTrue(log.contains("late"));
		assertFalse(log.contains("early"));
		// An unknown action and text that is not JSON both return -1.
		assertEquals(-1, ChannelSDK.callCommonPlatformRet("{\"action\":5}"));
		assertEquals(-1, ChannelSDK.callCommonPlatformRet("not json"));
	}

	@Test
	public void filesAndAssetsAreRead() throws Exception {
		File file = File.createTempFile("save", ".txt");
		Files.writeString(file.toPath(), "level=3");
		String read = "{\"action\":990196,\"path\":\"" + file.getPath() + "\"}";
		// A file with content gives status 1 and its text. An empty file and a deleted file both
		// give status 0 with no content key.
		assertEquals("{\"status\":1,\"content\":\"level=3\"}", ChannelSDK.callCommonPlatformRetString(read));
		Files.writeString(file.toPath(), "");
		assertEquals("{\"status\":0}", ChannelSDK.callCommonPlatformRetString(read));
		file.delete();
		assertEquals("{\"status\":0}", ChannelSDK.callCommonPlatformRetString(read));

		// The 990197 call reads the path from the app's packed assets rather than from the file
		// system.
		JSONObject asset = new JSONObject(ChannelSDK.callCommonPlatformRetString("{\"action\":990197,\"path\":\"game.txt\"}"));
		assertEquals(1, asset.getInt("status"));
		assertTrue(asset.getString("content").startsWith("An asset packed by aapt"));
	}

	@Test
	public void lifecycleReachesTheChannel() {
		// setup already produced onCreate and the first onResume. The expected list has no
		// onStart, which U9PfImp does not declare. Each yyb-sdk log line is cut at "---" so only
		// the event name is compared.
		controller.pause().stop().restart().start().resume();
		controller.newIntent(new Intent());
		activity.onActivityResult(1, 0, null);
		controller.pause().stop().destroy();
		List<String> expected = Arrays.asList("onCreate", "onResume", "onPause", "onStop", "onRestart", "onResume",
				"onNewIntent", "onActivityResult", "onPause", "onStop", "onDestroy");
		assertEquals(expected, logs("yyb-sdk").stream().map(m -> m.split("---")[0])
				.collect(Collectors.toList()));
	}
}

/*
 * Logs in through the login dialog, YSDK and the passport server, then checks what JS, the server
 * log, ChannelStatistics and the toasts show. In the dialog, llLeft chooses WeChat and llRignt
 * chooses QQ, and install makes a client count as present. Logout, wake-up intents, role reports
 * and each failure path are covered as well. AppTestBase's helpers do the init, the taps and the
 * waiting.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.obreno.channel.U9Platform;
import com.obreno.server.U9Server;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.youlongteng.channelstatistics.ChannelStatistics;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Login through the dialog, YSDK and the passport; logout; the role reports. */
public class LoginTest extends AppTestBase {

	/**
	 * ROLE has a single "{", so replacing it puts the action field at the front of the object.
	 */
	private static final String ROLE = "{\"status\":1,\"ServerId\":\"s1\",\"ServerName\":\"One\",\"RoleId\":\"r9\","
			+ "\"RoleName\":\"Hero\",\"RoleLevel\":\"7\",\"Extend\":\"x\"}";

	@Test
	public void weChatLoginGivesJsTheU9TokenAndRegistersFirstLogin() throws Exception {
		JSONObject login = logIn();
		assertEquals(1, login.getInt("status"));
		String uid = login.getString("uid");
		assertEquals(36, login.getString("token").length());
		// A WeChat login posts pbchannel 1003; the QQ test below expects 1002.
		assertTrue(logs("U9Server").get(0).contains("pbchannel=1003&"));
		// Index 2 follows the init and launch events, and a first login records "regist".
		assertEquals("regist " + uid, ChannelStatistics.events.get(2));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		logOutAndInAgain();
		// Four messages: the init result, the first login, the logout notice and the second login.
		// The second login keeps the uid and records "login" instead of "regist".
		await(() -> JSAdapter.received.size() == 4);
		assertEquals(uid, lastResult().getString("uid"));
		assertEquals("login " + uid + " 0 2 ", ChannelStatistics.events.get(3));
	}

	@Test
	public void qqLoginUsesTheQqSubChannel() throws Exception {
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		install("com.tencent.mobileqq");
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		tap("llRignt");
		await(() -> !logs("U9Server").isEmpty());
		assertTrue(logs("U9Server").get(0).contains("pbchannel=1002&"));
	}

	@Test
	public void tapBeforeInitSendsNothingAndLoginAfterInitStillWorks() throws Exception {
		install("com.tencent.mm");
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		tap("llLeft");
		// A tap before init sends nothing. methodLoginTimeL is then cleared so the 2000 ms repeat
		// guard does not drop the later login.
		settle();
		assertTrue(JSAdapter.received.isEmpty());
		assertTrue(logs("U9Server").isEmpty());
		ReflectionHelpers.setField(U9Activity.getInstance(), "methodLoginTimeL", 0L);
		assertEquals(1, logIn().getInt("status"));
	}

	@Test
	public void wakeUpWithAnotherAccountAsksWhichToKeep() throws Exception {
		String uid = logIn().getString("uid");
		// The open id is taken from the first YSDK log line, from the text after "open_id=".
		String openId = logs("YSDK").get(0).split("open_id=")[1];
		int shown = ShadowDialog.getShownDialogs().size();
		wakeUp("WX", openId);
		// Waking with the account already logged in shows no new dialog; a different open id shows
		// exactly one.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		wakeUp("WX", "ABC123");
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		// button1 keeps the local account, so no logout notice, 901200, reaches JS.
		tap("android:id/button1");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("选择使用本地账号", ShadowToast.getTextOfLatestToast());
		assertTrue(JSAdapter.received.stream().noneMatch(r -> r.contains("901200")));

		int received = JSAdapter.received.size();
		wakeUp("WX", "ABC123");
		// button3 takes the woken account: YSDK logs in with the new open id, and JS receives a
		// login with a different uid.
		tap("android:id/button3");
		await(() -> JSAdapter.received.size() > received);
		assertEquals("选择使用拉起账号", ShadowToast.getTextOfLatestToast());
		assertEquals("login WX open_id=ABC123", logs("YSDK").get(logs("YSDK").size() - 1));
		JSONObject login = lastResult();
		assertEquals(100100, login.getInt("action"));
		assertFalse(uid.equals(login.getString("uid")));
	}

	@Test
	public void repeatedLoginWithinTwoSecondsIsDropped() {
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		// The second login call inside 2000 ms is dropped, so only one dialog is shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void logoutTellsJsAndDropsPay() throws Exception {
		logIn();
		ChannelSDK.callCommonPlatform("{\"action\":100200,\"status\":2}");
		// Logout tells JS with 901200 type 1. The pay request that follows adds nothing to the
		// server log, which still holds only the login.
		assertEquals("{\"action\":901200,\"type\":1}", lastResult().toString());
		ChannelSDK.callCommonPlatform("{\"action\":170100,\"status\":1,\"info\":\"{}\"}");
		settle();
		assertEquals(1, logs("U9Server").size());
	}

	@Test
	public void roleReportsReachTheChannel() throws Exception {
		String uid = logIn().getString("uid");
		ChannelSDK.callCommonPlatform(ROLE.replace("{", "{\"action\":800100,"));
		Map<String, String> role = ReflectionHelpers.getField(U9Platform.getInstance(), "roleParams");
		assertEquals("Hero", role.get("role_name"));
		assertEquals("s1", role.get("server_id"));
		// The enter-game report stores the role but no role_levelup_time key.
		assertFalse(role.containsKey("role_levelup_time"));

		ChannelSDK.callCommonPlatform(ROLE.replace("{", "{\"action\":800200,").replace("\"7\"", "\"8\""));
		role = ReflectionHelpers.getField(U9Platform.getInstance(), "roleParams");
		assertEquals("8", role.get("role_level"));
		// A level-up report replaces role_level and adds role_levelup_time as an empty string.
		assertEquals("", role.get("role_levelup_time"));

		ChannelSDK.callCommonPlatform(ROLE.replace("{", "{\"action\":800400,"));
		// The create-role report becomes a statistics event made of the uid, server, role id and
		// role name.
		assertEquals("createRole " + uid + " s1 r9 Hero", ChannelStatistics.events.get(ChannelStatistics.events.size() - 1));
	}

	@Test
	public void missingClientIsToldAndNothingIsSent() throws Exception {
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		tap("llLeft");
		// Without an installed client, each tap only shows a toast naming the missing client, and
		// no request is sent.
		assertEquals("您还未安装微信客户端!", ShadowToast.getTextOfLatestToast());
		tap("llRignt");
		assertEquals("您还未安装QQ客户端!", ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(logs("U9Server").isEmpty());
	}

	@Test
	public void ysdkFailureFlagIsToasted() throws Exception {
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		// The listener is taken from U9Platform's field, so YSDK's login notifications can be fed
		// to it directly.
		UserListener listener = ReflectionHelpers.getField(U9Platform.getInstance(), "ysdkcallBack");
		listener.OnLoginNotify(new UserLoginRet(1002, "", "", "", "", ""));
		assertEquals("QQ登录失败!", ShadowToast.getTextOfLatestToast());
		listener.OnLoginNotify(new UserLoginRet(2002, "", "", "", "", ""));
		assertEquals("微信授权取消!", ShadowToast.getTextOfLatestToast());
		settle();
		// After login flags 1002 and 2002, only their toasts appear and the passport is never
		// contacted.
		assertTrue(logs("U9Server").isEmpty());
	}

	@Test
	public void passportRefusalIsToastedAndJsGetsNothing() throws Exception {
		server.stop();
		// A server with a different secret rejects the signature. Its message is shown as a toast,
		// JS keeps only the init result and isU9Login stays false.
		server = new U9Server(port, "another secret");
		startWeChatLogin();
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
		assertEquals(1, JSAdapter.received.size());
		assertFalse(U9Activity.isU9Login);
	}

	@Test
	public void passportOutOfReachIsToasted() throws Exception {
		// With the server stopped, HttpHelper's IOException path shows its connection toast and
		// the login never completes.
		server.stop();
		startWeChatLogin();
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("连接服务器异常！", ShadowToast.getTextOfLatestToast());
		assertFalse(U9Activity.isU9Login);
	}

	@Test
	public void backKeyOnTheDialogQuits() throws Exception {
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The back key on the login dialog sends JS the same quit message as a quit call.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("{\"action\":800300,\"status\":1}", lastResult().toString());
	}
}

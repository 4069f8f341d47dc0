/*
 * Drives payment through ChannelSDK.callCommonPlatform with action 170100 and checks the outcome
 * from three places: the U9Server log lines, the YSDK log lines and the SAVE_ORDERNO preferences,
 * keyed by the signed-in openid. payAfterLogin is the shared setup. It registers a watcher before
 * paying, then waits for two changes to the saved order: first the order number is written, then
 * it is cleared once recharge answers. The retry tests then put the first snapshot back, as if the
 * process had died in between. They run the TimerTask that the next login scheduled and expect the
 * order to be delivered and the saved entry cleared.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.obreno.channel.U9Platform;
import com.tencent.ysdk.api.YSDKApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Pay: the order at the pay server, the saved order, YSDK recharge and delivery. */
public class PayTest extends AppTestBase {

	private SharedPreferences orders;
	private String openid;
	// Each change of the saved order: its number, or "" once removed.
	private final List<String> saved = new ArrayList<String>();
	private Map<String, ?> savedWhole;
	/**
	 * Android keeps preference listeners only weakly, so this listener is held in a field to stop
	 * it being collected. Only changes to the openid key are recorded. The whole file is copied at
	 * the first change, while the order is still saved, so that restoreOrder can write it back
	 * later.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener watcher = (prefs, key) -> {
		if (key.equals(openid)) {
			saved.add(prefs.getString(key, ""));
			if (saved.size() == 1) {
				savedWhole = prefs.getAll();
			}
		}
	};

	/** Logs in and pays; returns the order number saved, once recharge has answered and it is removed. */
	private String payAfterLogin() throws Exception {
		logIn();
		// The openid must be read after logIn, because the watcher matches on it and the order is
		// stored under it.
		openid = ReflectionHelpers.getStaticField(U9Platform.class, "openid");
		orders = activity.getSharedPreferences("SAVE_ORDERNO", 0);
		// The listener is registered before pay, so that the first write of the order number is
		// not missed.
		orders.registerOnSharedPreferenceChangeListener(watcher);
		pay();
		// Two changes means the order was saved and then cleared, so recharge has already
		// answered.
		await(() -> saved.size() == 2);
		assertEquals("", saved.get(1));
		return saved.get(0);
	}

	private static void pay(String... missing) {
		JSONObject info = new JSONObject(Map.of("amount", "6", "productId", "p60", "realQuantity", "60",
				"productName", "60元宝", "serverId", "s1", "Extra", "e1", "currency", "CNY",
				"prouctDesc", "六十元宝", "url", "http://127.0.0.1/cb", "rate", "10"));
		// Each named key is dropped from the info, which tests the check for missing pay
		// parameters.
		for (String key : missing) {
			info.remove(key);
		}
		// The info is passed as a JSON string inside the outer JSON object, not as a nested
		// object.
		ChannelSDK.callCommonPlatform(new JSONObject(Map.of("action", 170100, "status", 1, "info", info.toString())).toString());
	}

	private List<String> payRequests() {
		// Each U9Server log line is the path, the body and the reply, so this keeps every pay
		// request in the order it was sent.
		return logs("U9Server").stream().filter(log -> log.startsWith("/payment/pay")).toList();
	}

	@Test
	public void unpaidRechargeDropsTheSavedOrder() throws Exception {
		String order = payAfterLogin();
		assertTrue(order, order.startsWith("U9"));
		// The first request has no order_sn, so this match comes from the server's reply, which is
		// logged on the same line.
		assertTrue(payRequests().get(0).contains("\"order_sn\":\"" + order + "\""));
		// Flag 4001 appears because billing answers unpaid unless answerPaid(true) has been
		// called.
		assertTrue(logs("YSDK").get(1).startsWith("recharge 60 in zone 1: PayRet{ret=-1, flag=4001"));
		assertFalse(server.isDelivered(order));
	}

	@Test
	public void paidRechargeSendsTheOrderAgainAndDropsIt() throws Exception {
		YSDKApi.answerPaid(true);
		String order = payAfterLogin();
		assertTrue(server.isDelivered(order));
		// The second request sends order_sn back in the form body, which is what makes the server
		// mark the order delivered.
		assertTrue(payRequests().get(1).contains("&order_sn=" + order + "&"));
	}

	/** Puts the order back as it was saved, as if the game had stopped before billing answered. */
	private void restoreOrder() {
		SharedPreferences.Editor restore = orders.edit();
		// Every value in the snapshot is cast to String, so the file must hold only string values.
		savedWhole.forEach((key, value) -> restore.putString(key, (String) value));
		restore.commit();
	}

	/** Runs the retry that the last login scheduled, and waits for the order to be delivered and removed. */
	private void retryDelivers(String order) throws Exception {
		// The scheduled task is run here on the test thread instead of waiting for its timer.
		TimerTask retry = ReflectionHelpers.getField(U9Platform.getInstance(), "task");
		retry.run();
		await(() -> server.isDelivered(order));
		// Delivery and clearing the saved order are separate steps, so both are awaited.
		await(() -> orders.getString(openid, "").isEmpty());
		assertTrue(server.isDelivered(order));
		assertEquals("", orders.getString(openid, ""));
	}

	@Test
	public void orderStillSavedAtNextLoginIsDelivered() throws Exception {
		String order = payAfterLogin();
		restoreOrder();
		// A new process has no pay parameters; the retry takes the saved amount.
		ReflectionHelpers.setStaticField(U9Platform.class, "payParams", null);
		logOutAndInAgain();
		await(() -> U9Activity.isU9Login);
		retryDelivers(order);
		assertTrue(payRequests().get(1), payRequests().get(1).contains("&ta=60&"));
	}

	@Test
	public void savedOrderIsRetriedAfterRepeatedLoginsAndRecreatedActivities() throws Exception {
		String order = payAfterLogin();
		restoreOrder();
		logOutAndInAgain();
		await(() -> U9Activity.isU9Login);
		logOutAndInAgain();
		await(() -> U9Activity.isU9Login);
		for (int i = 0; i < 2; i++) {
			// The activity is destroyed and rebuilt twice, to show that the saved order outlives
			// both recreations.
			controller.pause().stop().destroy();
			controller = Robolectric.buildActivity(AppActivity.class).setup();
			activity = controller.get();
		}
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		ReflectionHelpers.setField(U9Activity.getInstance(), "methodLoginTimeL", 0L);
		ChannelSDK.callCommonPlatform("{\"action\":100100,\"status\":2}");
		retryDelivers(order);
	}

	@Test
	public void payBeforeLoginOrWithAKeyMissingSendsNothing() throws Exception {
		ChannelSDK.callCommonPlatform("{\"action\":901100,\"status\":1}");
		pay();
		logIn();
		pay("currency");
		// settle lets pending work finish, so that an empty list really means no request was sent.
		settle();
		assertTrue(payRequests().isEmpty());
	}

	@Test
	public void expiredLoginIsRefused() throws Exception {
		logIn();
		// The stored login token's expiry is set to "1", making it earlier than any expiry the
		// server gives out, which are current millis plus seven days.
		ReflectionHelpers.setField(ReflectionHelpers.getStaticField(U9Platform.class, "mToken"), "expiry", "1");
		pay();
		assertEquals("登录已失效，请您重新登录后支付!", ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(payRequests().isEmpty());
	}
}

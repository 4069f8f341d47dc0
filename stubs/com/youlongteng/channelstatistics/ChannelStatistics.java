package com.youlongteng.channelstatistics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ChannelStatistics SDK: it keeps, in order, each event it is given and logs it
 * under the tag ChannelStatistics. It knows of no game update.
 */
public class ChannelStatistics {

	public static final List<String> events = new ArrayList<String>();
	private static ChannelStatistics instance;

	public static synchronized ChannelStatistics getInstance() {
		if (instance == null) {
			instance = new ChannelStatistics();
		}
		return instance;
	}

	private void record(String event) {
		events.add(event);
		Log.i("ChannelStatistics", event);
	}

	public void init(Context context, String key, String appKey, String channel, String subChannel) {
		record("init " + appKey + " " + channel + " " + subChannel);
	}

	public void launch() {
		record("launch");
	}

	public void regist(String userId) {
		record("regist " + userId);
	}

	public void login(String userId, String state, String type, String extra) {
		record("login " + userId + " " + state + " " + type + " " + extra);
	}

	public void createRole(String userId, String serverId, String roleId, String roleName) {
		record("createRole " + userId + " " + serverId + " " + roleId + " " + roleName);
	}

	/**
	 * Answers "0", no update known, or else the address of the update.
	 */
	public void gameUpdate(Callback callback) {
		callback.doBack("0");
	}

	public interface Callback {
		void doBack(String data);
	}
}

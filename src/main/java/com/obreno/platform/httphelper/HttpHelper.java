/*
 * Signs and sends the login request to the passport, whose address comes from the manifest, and
 * hands back the passport's reply. getInstance returns one shared helper. u9PassportInit must run
 * first, because isU9PassportTest and u9PassportBridging read the activity and params it stores.
 * u9PassportBridging builds the signature and body on the caller's thread and does the network
 * work on a new thread. It passes the reply to the callback through runOnUiThread, and on an I/O
 * failure it shows a toast instead.
 */
package com.obreno.platform.httphelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.obreno.channel.U9Platform;
import com.obreno.channel.params.MetaDataTool;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * The client of the U9 passport. Its address is the manifest meta-data u9_passport_url.
 */
public class HttpHelper {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static HttpHelper instance = null;
	private Activity activity;
	// The channel's parameter map; U9Platform adds the manifest meta-data to it after init.
	private Map<String, String> params;

	/**
	 * The method is synchronized, so two threads that call it first at the same moment still get
	 * one object.
	 */
	public static synchronized HttpHelper getInstance() {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * Until this runs, activity and params are null, and both other methods throw
	 * NullPointerException.
	 */
	public void u9PassportInit(Activity activity, Map<String, String> params) {
		this.activity = activity;
		this.params = params;
	}

	/**
	 * Only the exact text "true" counts; "TRUE" or a missing key gives false.
	 */
	public boolean isU9PassportTest() {
		return "true".equals(params.get("u9_passport_test"));
	}

	/**
	 * Signs the login parameters with the sub-channel and channel id added, POSTs them to the
	 * passport off the UI thread and hands its answer to the callback on the UI thread.
	 */
	public void u9PassportBridging(String pbchannel, String channelId, Map<String, String> request,
			final U9PassportHttpCallback callback)
			throws UnsupportedEncodingException, PackageManager.NameNotFoundException, JSONException {
		final String url = MetaDataTool.getMetaDataByKey(activity, "u9_passport_url");
		request.put("pbchannel", pbchannel);
		request.put("channel_id", channelId);
		// The base is the encoded secret, then "&POST&", the encoded url, "&" and the encoded
		// sorted request. pbchannel and channel_id are added before this point, so they are
		// signed. oauth_signature is added after, so it is not part of its own base.
		String base = NetUtils.encodeUtf8(params.get("u9gc_app_secret")) + "&POST&" + NetUtils.encodeUtf8(url)
				+ "&" + NetUtils.encodeUtf8(U9Platform.sortParams(request));
		// URLEncoder writes a space as "+", leaves "*" as it is and encodes "~". For example, "a
		// b*~" encodes to "a+b*%7E", and these replacements turn it into "a%20b%2A~" before the
		// MD5 is taken.
		request.put("oauth_signature",
				NetUtils.encryptMd5(base.replace("+", "%20").replace("*", "%2A").replace("%7E", "~")));
		// The request is sorted again so the body includes oauth_signature. It is built here, on
		// the caller's thread, so the new thread only reads the finished bytes.
		final byte[] body = U9Platform.sortParams(request).getBytes("UTF-8");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(3000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
					// Only a 200 response reaches the callback; any other code produces neither a
					// callback nor a toast.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// With the "\A" delimiter, next() returns the whole stream as one token.
						final String answer = new Scanner(connection.getInputStream(), "UTF-8")
								.useDelimiter("\\A").next();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onCallBack(answer);
							}
						});
					}
					connection.disconnect();
				} catch (IOException e) {
					// An IOException from connecting, writing or reading ends here, and the
					// callback is not called.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "连接服务器异常！", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Receives the response body text, on the UI thread, only after a 200 response.
	 */
	public interface U9PassportHttpCallback {
		void onCallBack(String jsonStr);
	}
}

package com.obreno.platform.httphelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Encoding and signing helpers for the passport and pay requests.
 */
public class NetUtils {

	public static String encodeUtf8(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String encryptMd5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives the device a random UUID on its first start and keeps it in SharedPreferences.
	 */
	public static class DeviceUuidFactory {
		private static final String PREFS_FILE = "device_id";
		private static final String PREFS_DEVICE_ID = "device_id";
		private final SharedPreferences prefs;

		public DeviceUuidFactory(Context context) {
			prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		}

		public UUID getDeviceUuid() {
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
			}
			return UUID.fromString(id);
		}
	}
}

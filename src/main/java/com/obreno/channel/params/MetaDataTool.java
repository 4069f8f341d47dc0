package com.obreno.channel.params;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the application's manifest meta-data as strings. aapt keeps a value that reads as a
 * number or a boolean as that type, so each value is turned back into its text.
 */
public class MetaDataTool {

	private static Bundle metaData(Activity activity) throws PackageManager.NameNotFoundException {
		Bundle data = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
				PackageManager.GET_META_DATA).metaData;
		return data == null ? new Bundle() : data;
	}

	public static Map<String, String> getAllNeedMetaData(Activity activity)
			throws PackageManager.NameNotFoundException {
		Bundle data = metaData(activity);
		Map<String, String> all = new HashMap<String, String>();
		for (String key : data.keySet()) {
			all.put(key, String.valueOf(data.get(key)));
		}
		return all;
	}

	public static String getMetaDataByKey(Activity activity, String key)
			throws PackageManager.NameNotFoundException {
		Object value = metaData(activity).get(key);
		return value == null ? "" : String.valueOf(value);
	}
}

package com.obreno.platform.tools.json;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Fills a new object's fields from the JSON keys of the same names; other fields keep their
 * defaults.
 */
public class JsonUtil {

	public <T> T parserJson(JSONObject json, Class<T> cls) {
		try {
			T obj = cls.getDeclaredConstructor().newInstance();
			for (Field field : cls.getDeclaredFields()) {
				if (json.has(field.getName())) {
					field.setAccessible(true);
					Object value = json.get(field.getName());
					field.set(obj, field.getType() == String.class ? String.valueOf(value) : value);
				}
			}
			return obj;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot fill " + cls.getName() + " from " + json, e);
		}
	}
}

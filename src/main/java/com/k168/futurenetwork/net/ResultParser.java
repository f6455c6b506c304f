/*
 * Converts JSON text into objects with one shared Gson instance, either as a plain class or as a
 * generic type captured by a TypeToken. Empty text or a null target returns null before parsing,
 * and malformed JSON is logged and also gives null, so callers must null-check rather than catch.
 */
package com.k168.futurenetwork.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class ResultParser {

	private static Gson gson = new Gson();

	public static <T> T parseJSON(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json) || clazz == null) {
			return null;
		}
		T t = null;
		try {
			t = gson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static <T> T parseJSON(String json, TypeToken<T> token) {
		if (TextUtils.isEmpty(json) || token == null) {
			return null;
		}
		T t = null;
		try {
			t = gson.fromJson(json, token.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return t;
	}
}

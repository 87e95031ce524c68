/*
 * Wraps one shared Gson instance, built with HTML escaping off, behind static fromJson and toJson
 * overloads.
 */
package cn.veltanix.mobile.key.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtils {

	/**
	 * The holder class delays creating the Gson until first use, and JVM class initialisation
	 * makes that happen once even across threads.
	 */
	private static class GsonHolder {
		/**
		 * With HTML escaping disabled, characters such as <, > and & are written as they are
		 * instead of as unicode escapes.
		 */
		private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	}

	private static Gson getGson() {
		return GsonHolder.gson;
	}

	/**
	 * 字符串转换成对象
	 */
	public static <T> T fromJson(String json, Class<T> classOfT) {
		return getGson().fromJson(json, classOfT);
	}

	public static <T> T fromJson(Reader json, Type typeOfT) {
		return getGson().fromJson(json, typeOfT);

	}

	public static <T> T fromJson(Reader json, Class<T> classOfT) {
		return getGson().fromJson(json, classOfT);

	}

	/**
	 * 字符串转换成对象
	 */
	public static <T> T fromJson(String json, Type typeOfT) {
		return getGson().fromJson(json, typeOfT);
	}

	public static <T> T fromJson(JsonReader reader, Type typeOfT) {
		return getGson().fromJson(reader, typeOfT);
	}

	/**
	 * 对象转换成字符串
	 */
	public static String toJson(Object obj) {
		return getGson().toJson(obj);
	}

	/**
	 * 对象转换成字符串
	 */
	public static String toJson(Object obj, Type typeOfT) {
		return getGson().toJson(obj, typeOfT);
	}
}

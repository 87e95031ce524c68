// Stand-in for OkGo's HttpParams (the OkGo HTTP library is not served here): query parameters.
package cn.veltanix.okgo.model;

import java.util.LinkedHashMap;

import okhttp3.MediaType;

public class HttpParams {
	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

	public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

	public void put(String key, String value) {
		urlParamsMap.put(key, value);
	}
}

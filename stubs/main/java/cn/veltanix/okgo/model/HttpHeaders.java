// Stand-in for OkGo's HttpHeaders (the OkGo HTTP library is not served here): headers added to every request.
package cn.veltanix.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
	public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

	public void put(String key, String value) {
		headersMap.put(key, value);
	}
}

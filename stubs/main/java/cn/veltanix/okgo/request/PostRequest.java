// Stand-in for OkGo's PostRequest (the OkGo HTTP library is not served here): a POST with a given body.
package cn.veltanix.okgo.request;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
	private RequestBody requestBody;

	public PostRequest(String url) {
		super(url);
	}

	public PostRequest requestBody(RequestBody requestBody) {
		this.requestBody = requestBody;
		return this;
	}

	@Override
	protected Request.Builder method(Request.Builder builder) {
		return builder.post(requestBody);
	}
}

// Stand-in for OkGo's GetRequest (the OkGo HTTP library is not served here): a plain GET.
package cn.veltanix.okgo.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected Request.Builder method(Request.Builder builder) {
		return builder.get();
	}
}

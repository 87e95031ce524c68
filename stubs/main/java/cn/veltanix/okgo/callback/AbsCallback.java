// Stand-in for OkGo's AbsCallback (the OkGo HTTP library is not served here). Order of calls:
// onBefore, convertSuccess (off the main thread), onSuccess or onError, onAfter (on the main looper).
package cn.veltanix.okgo.callback;

import cn.veltanix.okgo.request.BaseRequest;
import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

	public void onBefore(BaseRequest request) {
	}

	public abstract T convertSuccess(Response response) throws Exception;

	public abstract void onSuccess(T t, Call call, Response response);

	public void onError(Call call, Response response, Exception e) {
	}

	public void onAfter(T t, Exception e) {
	}
}

// Stand-in for OkGo's BaseRequest (the OkGo HTTP library is not served here): builds the OkHttp
// request with the common headers and parameters, runs it and delivers the callbacks on the main looper.
package cn.veltanix.okgo.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import cn.veltanix.okgo.OkGo;
import cn.veltanix.okgo.callback.AbsCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {
	protected final String url;
	private Object tag;

	protected BaseRequest(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public R tag(Object tag) {
		this.tag = tag;
		return (R) this;
	}

	public Object getTag() {
		return tag;
	}

	protected abstract Request.Builder method(Request.Builder builder);

	public <T> void execute(final AbsCallback<T> callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callback.onBefore(this);
		final Call call;
		try {
			OkGo okGo = OkGo.getInstance();
			HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
			for (Map.Entry<String, String> e : okGo.getCommonParams().urlParamsMap.entrySet()) {
				urlBuilder.addQueryParameter(e.getKey(), e.getValue());
			}
			Request.Builder builder = method(new Request.Builder().url(urlBuilder.build()).tag(tag));
			for (Map.Entry<String, String> e : okGo.getCommonHeaders().headersMap.entrySet()) {
				builder.header(e.getKey(), e.getValue());
			}
			call = okGo.getOkHttpClient().newCall(builder.build());
		} catch (final Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(null, null, e);
					callback.onAfter(null, e);
				}
			});
			return;
		}
		call.enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(call, null, e);
						callback.onAfter(null, e);
					}
				});
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				T result = null;
				Exception error = null;
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					result = callback.convertSuccess(response);
				} catch (Exception e) {
					error = e;
				} finally {
					response.close();
				}
				final T t = result;
				final Exception ex = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ex == null) {
							callback.onSuccess(t, call, response);
						} else {
							callback.onError(call, response, ex);
						}
						callback.onAfter(t, ex);
					}
				});
			}
		});
	}
}

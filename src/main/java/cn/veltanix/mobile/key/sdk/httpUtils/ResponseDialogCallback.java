/*
 * Callback base for HTTP requests that shows a loading dialog while each request runs and turns
 * the JSON reply into a ResponseInfo. onBefore creates and shows the dialog, convertSuccess parses
 * the body, and onAfter dismisses the dialog; subclasses override onSuccess, which does nothing
 * here. Parsing needs the concrete subclass to fix T as ResponseInfo of a concrete type, because
 * the data type is read by reflection.
 */
package cn.veltanix.mobile.key.sdk.httpUtils;

import android.app.Activity;

import cn.veltanix.mobile.key.sdk.util.JsonUtils;
import cn.veltanix.mobile.key.sdk.widget.LoadingDialog;
import cn.veltanix.okgo.callback.AbsCallback;
import cn.veltanix.okgo.request.BaseRequest;
import okhttp3.Call;
import okhttp3.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class ResponseDialogCallback<T> extends AbsCallback<T> {

    private Activity mActivity;
    private String   tag;

    private LoadingDialog progressView;

    public ResponseDialogCallback(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public T convertSuccess(Response response) {
        // Every path returns this object cast to T, so T must be ResponseInfo; an empty body or a
        // failure returns it without data.
        ResponseInfo<T> responseInfo = new ResponseInfo<>();
        try {
            String responseData = response.body().string();

            if (responseData != null && !"".equals(responseData) && !"null".equals(responseData)) {

                JSONObject jsonObject = new JSONObject(responseData);

                int errorCode = jsonObject.getInt("code");

                responseInfo.errorCode = errorCode;

                // Only code 810000 goes on to data parsing; any other code returns with just
                // errorCode set, so 500 gives errorCode 500 and no data.
                if (errorCode != 810000) {
                    return (T) responseInfo;
                }

                String resultObject = jsonObject.getString("data");

                if (resultObject == null || "".equals(resultObject)) {
                    return (T) responseInfo;
                }
                //泛型的实际类型
                //response的实际类型
                ParameterizedType responseType = (ParameterizedType) ((ParameterizedType) getClass()
                                                                              .getGenericSuperclass()).getActualTypeArguments()[0];
                // The reflection above works only when the concrete subclass declares T directly
                // as a parameterized type; otherwise the cast throws, the catch below prints it,
                // and the object returns without data.
                if (responseType.getRawType() != ResponseInfo.class) {
                    return (T) responseInfo;
                }

                //responseInfo.data的类型
                Type infoType = responseType.getActualTypeArguments()[0];
                responseInfo.errorCode = errorCode;
                // For a subclass of ResponseDialogCallback<ResponseInfo<Item>>, infoType is Item
                // and JsonUtils deserializes the data text into it.
                responseInfo.setData(JsonUtils.<T> fromJson(resultObject, infoType));
            }
        } catch (Exception e) {
            // Any exception, such as a missing code field or an unreadable body, is swallowed here
            // and the partly filled object is still returned.
            e.printStackTrace();
        }
        return (T) responseInfo;
    }

    @Override
    public void onSuccess(T t, Call call, Response response) {
    }

    @Override
    public void onAfter(T t, Exception e) {
        super.onAfter(t, e);
        if (progressView != null && progressView.isShowing()) {
            progressView.dismiss();
        }
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        tag = (String) request.getTag();
        // A new dialog with no message text is built for each request on the activity passed in,
        // so only the animated circles appear; onAfter dismisses it.
        progressView = new LoadingDialog(mActivity, null);
        if (!progressView.isShowing()) {
            progressView.show();
        }
    }

}

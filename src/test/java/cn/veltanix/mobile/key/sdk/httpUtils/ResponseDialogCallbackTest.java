/*
 * Feeds convertSuccess a hand-built OkHttp 200 response with a JSON body and checks the typed
 * ResponseInfo it returns. The code lands in errorCode in both cases. The data object is parsed
 * into LockStateRes for 810000, while for 811030 getData is null.
 */
package cn.veltanix.mobile.key.sdk.httpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.veltanix.mobile.key.sdk.httpEntity.LockStateRes;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ResponseDialogCallbackTest {

    /**
     * The empty anonymous subclass keeps ResponseInfo<LockStateRes> as its generic superclass,
     * where reflection can read it; the constructor gets null.
     */
    private static ResponseInfo<LockStateRes> convert(String json) {
        ResponseDialogCallback<ResponseInfo<LockStateRes>> callback =
                new ResponseDialogCallback<ResponseInfo<LockStateRes>>(null) {
                };
        // The builder requires a request, protocol, code and message; only the JSON body varies
        // between the tests.
        Response response = new Response.Builder()
                .request(new Request.Builder().url("https://localhost/sdk/key/lock").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json))
                .build();
        return callback.convertSuccess(response);
    }

    @Test
    public void successAnswerCarriesTypedData() {
        ResponseInfo<LockStateRes> info =
                convert("{\"code\":810000,\"data\":{\"lockState\":\"0\",\"remainTime\":\"4\"}}");
        assertEquals(810000, info.errorCode);
        assertEquals("0", info.getData().lockState);
        assertEquals("4", info.getData().remainTime);
    }

    @Test
    public void errorCodeAnswerHasNoData() {
        ResponseInfo<LockStateRes> info =
                convert("{\"code\":811030,\"data\":{\"lockState\":\"1\"}}");
        assertEquals(811030, info.errorCode);
        assertNull(info.getData());
    }
}

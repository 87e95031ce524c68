/*
 * Generic wrapper that pairs a public integer error code with a typed data payload, read and
 * written through accessors.
 */
package cn.veltanix.mobile.key.sdk.httpUtils;

/**
 * 服务端应答：code 与 data
 */
public class ResponseInfo<T> {

    public int errorCode;

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

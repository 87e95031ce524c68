/*
 * Callback that receives one signature result as an integer type and a byte array.
 */
package cn.veltanix.mobile.key.sdk.api;

/**
 * 等待手写签名图片的一方
 */
public interface KeyApi {

	void onSignData(int type, byte[] signData);
}

/*
 * Public-field request body naming a key and an event, plus device information.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class QRCodeContentReq {

    public String keyId;

    public String eventId;

    //设备信息
    public String deviceInfo;
}

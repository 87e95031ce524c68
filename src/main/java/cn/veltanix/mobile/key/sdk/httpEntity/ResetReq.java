/*
 * Public-field body: key id, phone key, device info, event id, fingerStatus and kp.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class ResetReq {

    public String keyId;

    public String phonePubKey;

    //设备信息
    public String deviceInfo;

    public String eventId;

    public int fingerStatus;

    public String kp;
}

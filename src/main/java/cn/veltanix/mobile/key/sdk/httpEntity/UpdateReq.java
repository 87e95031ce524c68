/*
 * Public-field body with the same fields as ResetReq, plus signValueUpdate.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class UpdateReq {

    public String keyId;

    public String phonePubKey;

    //设备信息
    public String deviceInfo;

    public String eventId;

    public int fingerStatus;

    public String kp;

    public String signValueUpdate;
}

/*
 * Public-field request body: phone public key, device info, fingerStatus, event id, change
 * signature, time, key id and kp.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class ChangeReq {

    public String phonePubKey;

    //设备信息
    public String deviceInfo;

    public int fingerStatus;

    public String eventId;

    public String signValueChange;

    public long generateTime;

    public String keyId;

    public String kp;
}

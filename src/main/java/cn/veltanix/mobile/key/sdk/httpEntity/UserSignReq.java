/*
 * Plain public-field request body for a user signing call; callers fill the fields directly.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class UserSignReq {

    public String eventId;

    //设备信息
    public String deviceInfo;

    public String kp;

    public String comkp;

    public String keyId;

    public String signValue;

    public String signImg;

    public String signImgHash;

    public String rsaPri;

    public String sm2Pri;

    /**
     * Stays 2 unless the caller changes it.
     */
    public int deviceOS = 2;
}

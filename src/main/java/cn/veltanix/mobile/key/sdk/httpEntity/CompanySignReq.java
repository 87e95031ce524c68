/*
 * Public-field request body: key id, event id, signature value, device info and comKP.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class CompanySignReq {

    public String keyId;

    public String eventId;

    public String signValue;

    //设备信息
    public String deviceInfo;

    public String comKP;
}

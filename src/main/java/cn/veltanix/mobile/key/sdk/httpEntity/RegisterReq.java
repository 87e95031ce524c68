/*
 * Public-field registration body: key id, phone key, device info, fingerStatus flag, kp and an
 * optional company code.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class RegisterReq {

    public String keyId;

    public String phonePubKey;

    //设备信息
    public String deviceInfo;

    public int fingerStatus;

    public String kp;

    //激活码，使用激活码激活时填写
    public String companyCode;
}

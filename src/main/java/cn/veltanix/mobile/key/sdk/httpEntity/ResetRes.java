package cn.veltanix.mobile.key.sdk.httpEntity;

/**
 * 密钥信息，保存后作为 UserSignReq 读回
 */
public class ResetRes {

    /**
     * Same two fields as RegisterRes, ChangeRes and UpdateRes.
     */
    public String keyId;

    //服务端签发的协同签名令牌
    public String rsaPri;
}

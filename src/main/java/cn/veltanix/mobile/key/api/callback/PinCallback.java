package cn.veltanix.mobile.key.api.callback;

/**
 * 密钥存储操作结果回调
 */
public interface PinCallback {

    /**
     * 密钥生成结果
     *
     * @param code  结果码
     * @param keyId 密钥id
     */
    void onPinGenerated(int code, String keyId);

    /**
     * 签名结果
     *
     * @param code     结果码
     * @param signData 签名值
     */
    void onPinSigned(int code, byte[] signData);

    /**
     * 修改口令结果
     *
     * @param code  结果码
     * @param data1 附加数据
     * @param data2 附加数据
     */
    void onPinModified(int code, byte[] data1, byte[] data2);

    /**
     * 删除密钥结果
     *
     * @param code 结果码
     * @param data 附加数据
     */
    void onPinDeleted(int code, byte[] data);

    /**
     * 解密结果
     *
     * @param code 结果码
     * @param data 解密后的数据
     */
    void onPinDecrypted(int code, byte[] data);
}

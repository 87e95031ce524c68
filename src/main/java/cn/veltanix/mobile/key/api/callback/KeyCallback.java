package cn.veltanix.mobile.key.api.callback;

/**
 * 密钥操作结果回调
 */
public interface KeyCallback {

    /**
     * 生成密钥结果
     *
     * @param errorCode 结果码，0 为成功
     */
    void onGenerateResult(int errorCode);

    /**
     * 签名结果
     *
     * @param errorCode 结果码，0 为成功
     * @param signData  签名值
     */
    void onSignResult(int errorCode, byte[] signData);

    /**
     * 修改口令结果
     *
     * @param errorCode 结果码，0 为成功
     */
    void onModifyResult(int errorCode);

    /**
     * 解密结果
     *
     * @param errorCode 结果码，0 为成功
     * @param data      解密后的数据
     */
    void onDecryptResult(int errorCode, byte[] data);

    /**
     * 删除密钥结果
     *
     * @param errorCode 结果码，0 为成功
     */
    void onDeleteResult(int errorCode);
}

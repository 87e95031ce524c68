/*
 * Thin facade for key operations: generation, signing, password change and public-key lookup are
 * handed straight to a PinController built from the same settings. Results of the started
 * operations reach the KeyCallback given to setCallback rather than coming back as return values.
 * Separately, it keeps one string of server-supplied key information per key name in
 * SecureFileStore.
 */
package cn.veltanix.mobile.key.api.keymgr;

import android.content.Context;

import cn.veltanix.mobile.key.api.callback.KeyCallback;
import cn.veltanix.mobile.key.utils.SecureFileStore;

/**
 * 密钥管理类，通过 PinController 完成密钥生成、签名和修改口令
 */
public class KeyManager {

    private static final String KEY_INFO = "KEY_MANAGER_INFO";

    private PinController pinController;
    private SecureFileStore store;

    public KeyManager(Context context, KeyServerSettings settings) {
        pinController = new PinController(context, settings);
        store = SecureFileStore.getInstance(context);
    }

    public void setCallback(KeyCallback callback) {
        pinController.setResultListener(callback);
    }

    public boolean hasKey(String keyName) {
        return pinController.hasKey(keyName);
    }

    /**
     * 生成密钥
     *
     * @param keyName    密钥名称
     * @param fingerMode 指纹使用模式（0~3）
     * @param info       口令界面上的提示信息，可以为空
     */
    public void generateKey(String keyName, int fingerMode, byte[] info) {
        pinController.startGenerate(keyName, fingerMode, info);
    }

    public void sign(String keyName, byte[] data, byte[] info) {
        pinController.startSign(keyName, data, info);
    }

    public void modifyPassword(String keyName) {
        pinController.startModify(keyName);
    }

    /**
     * @return X.509 编码的公钥
     */
    public byte[] getPublicKey(String keyName) {
        return pinController.getPinKey(keyName);
    }

    /**
     * 保存服务端返回的密钥信息
     *
     * @return 0 成功，其他为存储错误码
     */
    public int saveKeyInfo(String keyName, String keyInfo) {
        // The entry key is the prefix plus the name, e.g. keyName "k1" gives "KEY_MANAGER_INFOk1",
        // so getKeyInfo with the same name reads the same entry.
        return store.put(KEY_INFO + keyName, keyInfo);
    }

    public String getKeyInfo(String keyName) {
        return store.get(KEY_INFO + keyName);
    }
}

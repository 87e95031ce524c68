/*
 * Request body for a lock-state query, with a helper that builds its MD5 signature digest.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

import cn.veltanix.mobile.key.utils.CryptoUtils;

public class LockStateReq {

    public String keyId;

    public int type;

    public String signDigest;

    //获取签名摘要
    public String calculateDigest(String comkp) {
        // Fields are joined with no separator: keyId k1, type 2 and comkp c hash the text k12c.
        String strForDigest = keyId + type + comkp;
        strForDigest = CryptoUtils.md5(strForDigest);
        return strForDigest;
    }
}

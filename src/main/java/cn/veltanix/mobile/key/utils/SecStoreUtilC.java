/*
 * Hashes a seed with SHA-256 and keeps the first 24 of the 32 digest bytes. A missing SHA-256
 * provider is rethrown as an unchecked IllegalStateException.
 */
package cn.veltanix.mobile.key.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SecStoreUtilC {

    /**
     * 由给定字节导出 24 字节 DESede 密钥（SHA-256 摘要的前 24 字节）
     */
    public static byte[] deriveKey(byte[] seed) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

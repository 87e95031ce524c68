/*
 * Keeps RSA-2048 key pairs in SecureFileStore, one pair per key id, under three prefixed entries:
 * the Base64 public key, the Base64 password-encrypted private key, and, when the stored
 * fingerprint mode is 0, 1 or 2, a Base64 copy of the plain PKCS#8 private key used by
 * getCryptoObject. Every password operation goes through unlock, which derives an AES key from the
 * password with PBKDF2 and treats a GCM tag failure as a wrong password. Operations report through
 * the PinCallback, which must be set before any of them runs, and pass one of the codes 0, 135002,
 * 135003 or 135004.
 */
package cn.veltanix.mobile.key.api.keymgr;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import cn.veltanix.mobile.key.api.callback.PinCallback;
import cn.veltanix.mobile.key.utils.Base64Utils;
import cn.veltanix.mobile.key.utils.SecureFileStore;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密钥存储类：每个密钥id一对RSA密钥，私钥以口令加密后保存在安全存储中。
 * 指纹模式为 0、1、2 的密钥另存一份供指纹验证后签名或解密使用。
 */
public class PinStore {

    private static final int CODE_STORE_FAIL = 135002;
    private static final int CODE_NO_KEY = 135003;
    private static final int CODE_WRONG_PIN = 135004;
    private static final String KEY_PUBLIC = "PIN_STORE_PUB";
    private static final String KEY_PRIVATE = "PIN_STORE_PRI";
    private static final String KEY_FINGER = "PIN_STORE_FINGER";
    /**
     * 指纹模式的存储键，与 PinController 保存时相同
     */
    private static final String KEY_USE_FINGER = "SEC_UI_USEFINGER";
    private static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    private SecureFileStore store;
    private PinCallback pinCallback;

    public PinStore(Context context) {
        store = SecureFileStore.getInstance(context);
    }

    public void setPinCallback(PinCallback pinCallback) {
        this.pinCallback = pinCallback;
    }

    public boolean containsKey(String keyId) {
        String pri = store.get(KEY_PRIVATE + keyId);
        return pri != null && !"".equals(pri);
    }

    /**
     * 生成密钥对，私钥以口令加密保存
     *
     * @param keyId  密钥id
     * @param pin    口令
     * @param strict 指纹强验证（指纹副本按保存的指纹模式决定）
     */
    public void generateKey(String keyId, String pin, boolean strict) {
        // Starts as the store-failure code and becomes 0 only when every write below succeeds; a
        // caught GeneralSecurityException or a null from encrypt leaves it at 135002.
        int code = CODE_STORE_FAIL;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            byte[] pri = keyPair.getPrivate().getEncoded();
            byte[] enc = encrypt(pin, pri);
            // Drops any earlier fingerprint copy first, so a key regenerated while the mode is 3
            // or unset keeps no plain copy from before.
            store.remove(KEY_FINGER + keyId);
            // The writes run in the order public, encrypted private, fingerprint copy, and stop at
            // the first failure; entries already written stay stored while the code stays 135002.
            if (enc != null
                    && store.put(KEY_PUBLIC + keyId, Base64Utils.encode(keyPair.getPublic().getEncoded())) == 0
                    && store.put(KEY_PRIVATE + keyId, Base64Utils.encode(enc)) == 0
                    && (!allowsFingerprint(keyId) || store.put(KEY_FINGER + keyId, Base64Utils.encode(pri)) == 0)) {
                code = 0;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Reached after success and after caught failures alike, with the key id echoed back.
        pinCallback.onPinGenerated(code, keyId);
    }

    public void sign(String keyId, String pin, byte[] data) {
        // One-element array used as an out-parameter, so unlock can hand back both the key and a
        // code.
        int[] code = new int[1];
        byte[] pri = unlock(keyId, pin, code);
        byte[] result = null;
        if (pri != null) {
            try {
                Signature signature = Signature.getInstance(SIGN_ALGORITHM);
                signature.initSign(toPrivateKey(pri));
                signature.update(data);
                result = signature.sign();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                // A failure after a successful unlock, such as a malformed stored key, is reported
                // as a store failure.
                code[0] = CODE_STORE_FAIL;
            }
        }
        pinCallback.onPinSigned(code[0], result);
    }

    public void decrypt(String keyId, String pin, byte[] data) {
        int[] code = new int[1];
        byte[] pri = unlock(keyId, pin, code);
        byte[] result = null;
        if (pri != null) {
            try {
                Cipher cipher = Cipher.getInstance(RSA_CIPHER);
                cipher.init(Cipher.DECRYPT_MODE, toPrivateKey(pri));
                // Input that is not a valid PKCS#1 block for this 2048-bit key throws and is
                // reported as 135002.
                result = cipher.doFinal(data);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                code[0] = CODE_STORE_FAIL;
            }
        }
        pinCallback.onPinDecrypted(code[0], result);
    }

    /**
     * 修改口令：私钥以新口令重新加密，旧口令随即失效
     */
    public void modifyPin(String keyId, String oldPin, String newPin) {
        int[] code = new int[1];
        byte[] pri = unlock(keyId, oldPin, code);
        if (pri != null) {
            // encrypt draws a fresh salt and IV, so the new blob differs even when newPin equals
            // oldPin; the public key and any fingerprint copy are left as they are.
            byte[] enc = encrypt(newPin, pri);
            code[0] = enc != null && store.put(KEY_PRIVATE + keyId, Base64Utils.encode(enc)) == 0 ? 0 : CODE_STORE_FAIL;
        }
        pinCallback.onPinModified(code[0], null, null);
    }

    public void deleteKey(String keyId, String pin) {
        // Requires the current password; a wrong password or a missing key leaves every entry
        // untouched.
        int code = verifyPin(pin, keyId);
        if (code == 0) {
            store.remove(KEY_PRIVATE + keyId);
            store.remove(KEY_PUBLIC + keyId);
            store.remove(KEY_FINGER + keyId);
        }
        // Reported after the three removals; the fingerprint-mode entry under KEY_USE_FINGER is
        // not removed here.
        pinCallback.onPinDeleted(code, null);
    }

    public boolean matchesPin(String pin, String keyId) {
        return verifyPin(pin, keyId) == 0;
    }

    /**
     * 校验口令
     *
     * @return 0 正确；135003 无密钥；135004 口令错误；135002 存储错误
     */
    public int verifyPin(String pin, String keyId) {
        int[] code = new int[1];
        // Runs the full decryption and discards the key; only the code is kept.
        unlock(keyId, pin, code);
        return code[0];
    }

    /**
     * 校验口令并解开私钥，结果码写入 code[0]
     *
     * @return 口令正确时为 PKCS#8 编码私钥，否则为 null
     */
    private byte[] unlock(String keyId, String pin, int[] code) {
        // Defaults to 135003 so that the early return reports a missing or empty private entry.
        code[0] = CODE_NO_KEY;
        if (!containsKey(keyId)) {
            return null;
        }
        try {
            byte[] pri = openPrivateKey(keyId, pin);
            // openPrivateKey returns null only on a GCM tag mismatch, which is how a wrong
            // password shows up.
            code[0] = pri == null ? CODE_WRONG_PIN : 0;
            return pri;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            code[0] = CODE_STORE_FAIL;
            return null;
        }
    }

    /**
     * 以口令派生的密钥加密数据，结果为 盐(16) + IV(12) + AES-GCM 密文
     */
    public byte[] encrypt(String pin, byte[] data) {
        try {
            SecureRandom random = new SecureRandom();
            // 28 random bytes: bytes 0-15 become the PBKDF2 salt and bytes 16-27 the GCM IV, and
            // the same bytes are stored in front of the ciphertext so openPrivateKey can read them
            // back.
            byte[] head = new byte[28];
            random.nextBytes(head);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, pinKey(pin, head), new GCMParameterSpec(128, head, 16, 12));
            // GCM appends a 16-byte tag, so 100 bytes of data give 28 + 100 + 16 = 144 bytes of
            // output.
            byte[] enc = cipher.doFinal(data);
            byte[] out = new byte[head.length + enc.length];
            System.arraycopy(head, 0, out, 0, head.length);
            System.arraycopy(enc, 0, out, head.length, enc.length);
            return out;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // Callers treat this null as a store failure.
            return null;
        }
    }

    public byte[] getPublicKeyBytes(String keyId) {
        String pub = loadPublicKey(keyId);
        // Missing and empty entries both give null instead of an empty array.
        return pub == null || "".equals(pub) ? null : Base64Utils.decode(pub);
    }

    /**
     * @return X.509 编码公钥的 Base64 字符串
     */
    public String loadPublicKey(String keyId) {
        return store.get(KEY_PUBLIC + keyId);
    }

    /**
     * 取指纹验证用的签名（type 0）或解密（type 1）对象，密钥不支持指纹时返回 null
     */
    public FingerprintManager.CryptoObject getCryptoObject(String keyId, int type) {
        // The mode is checked on every call, so changing it to 3 disables fingerprint use even
        // while a copy is still stored.
        String pri = allowsFingerprint(keyId) ? store.get(KEY_FINGER + keyId) : null;
        if (pri == null || "".equals(pri)) {
            return null;
        }
        try {
            PrivateKey key = toPrivateKey(Base64Utils.decode(pri));
            // Any type other than 0 yields a decrypting cipher, not only type 1.
            if (type == 0) {
                Signature signature = Signature.getInstance(SIGN_ALGORITHM);
                signature.initSign(key);
                return new FingerprintManager.CryptoObject(signature);
            }
            Cipher cipher = Cipher.getInstance(RSA_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new FingerprintManager.CryptoObject(cipher);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean allowsFingerprint(String keyId) {
        String mode = store.get(KEY_USE_FINGER + keyId);
        // The mode is stored as text; an absent entry, "3" or any other value means no fingerprint
        // copy.
        return "0".equals(mode) || "1".equals(mode) || "2".equals(mode);
    }

    /**
     * 用口令解开私钥
     *
     * @return PKCS#8 编码私钥，口令错误时为 null
     */
    private byte[] openPrivateKey(String keyId, String pin) throws GeneralSecurityException {
        // Same layout as encrypt: the salt and IV are read from the first 28 bytes, and the rest
        // is ciphertext plus tag.
        byte[] enc = Base64Utils.decode(store.get(KEY_PRIVATE + keyId));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, pinKey(pin, enc), new GCMParameterSpec(128, enc, 16, 12));
        try {
            return cipher.doFinal(enc, 28, enc.length - 28);
        } catch (AEADBadTagException e) {
            // Only a tag failure maps to null; other security errors propagate to unlock and
            // become 135002.
            return null;
        }
    }

    /**
     * 由口令和盐（head 的前 16 字节）派生 AES 密钥
     */
    private SecretKeySpec pinKey(String pin, byte[] head) throws GeneralSecurityException {
        byte[] salt = new byte[16];
        System.arraycopy(head, 0, salt, 0, salt.length);
        // 10000 iterations and a 256-bit output give an AES-256 key; String.valueOf turns a null
        // pin into the text "null".
        PBEKeySpec spec = new PBEKeySpec(String.valueOf(pin).toCharArray(), salt, 10000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private PrivateKey toPrivateKey(byte[] pkcs8) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }
}

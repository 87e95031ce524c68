/*
 * Static helpers for hashing, triple-DES and RSA encryption, certificate creation and parsing,
 * signature checks and random strings, built on the JCA and Bouncy Castle. The digest and
 * triple-DES helpers catch their exceptions, print them and return null, while the RSA, key and
 * certificate helpers declare checked exceptions for the caller. rsaEncrypt and generatePublicKey
 * are instance methods and need an object; the rest are static. Both CBC methods use the one
 * class-level IV, so output of desCbcEncrypt decrypts through desCbcDecrypt with the same key.
 */
package cn.veltanix.mobile.key.utils;

import android.content.Context;

import cn.veltanix.mobile.key.config.DeviceInfoHelper;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtils {
    /**
     * Must yield exactly 8 bytes through getBytes(), the DESede block size; otherwise cipher init
     * throws and both CBC methods return null.
     */
    private static String iv = "1A3B5C7D";

    public static String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, UTF-8 on Android, so the digest covers
            // that encoding of the text; sha1 and sha256 do the same.
            messageDigest.update(string.getBytes());
            // Base64Utils2.toHex turns the 16 digest bytes into text; null comes back only when
            // MD5 is unavailable.
            return Base64Utils2.toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Half(String string) {
        // Keeps characters 8 through 23, 16 characters; for a 32-character hex digest that is the
        // middle half.
        return md5(string).substring(8, 24);
    }

    public static String sha1(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(string.getBytes());
            return Base64Utils2.toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String sha256(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(string.getBytes());
            return Base64Utils2.toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] desEcbEncrypt(byte[] data, byte[] key) {
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
            // DESedeKeySpec reads the first 24 bytes of key; a shorter key throws, and the catch
            // turns that into a null result.
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESedeKeySpec(key));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // PKCS5 padding always adds 1 to 8 bytes, so 16 bytes of input give 24 bytes of output
            // and 15 give 16.
            byte[] encryptData = cipher.doFinal(data);
            return encryptData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] desEcbDecrypt(byte[] data, byte[] key) {
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESedeKeySpec(key));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Input must be a multiple of 8 bytes and carry valid padding, otherwise doFinal
            // throws and null is returned.
            byte[] decryptData = cipher.doFinal(data);
            return decryptData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] desCbcEncrypt(byte[] data, byte[] key) {
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESedeKeySpec(key));
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes()));
            byte[] encryptData = cipher.doFinal(data);
            return encryptData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] desCbcDecrypt(byte[] data, byte[] key) {
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESedeKeySpec(key));
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes()));
            byte[] decryptData = cipher.doFinal(data);
            return decryptData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] rsaEncrypt(byte[] data, PublicKey publicKey) throws InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Input is limited to the key size in bytes minus 11, so 245 bytes for a 2048-bit key;
        // longer data makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }


    public static X509Certificate createSelfSignedCertificate(Context context, String signAlgorithm, KeyPair keyPair)
            throws OperatorCreationException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException,
            CertificateException {
        // The device info string from DeviceInfoHelper becomes the CN, so the subject names this
        // device.
        String commonName = DeviceInfoHelper.getInstance(context).getDeviceInfo();

        Date validityBeginDate = new Date(System.currentTimeMillis());
        // 1000 * 3600 ms is one hour, so the certificate expires an hour after it is created.
        Date validityEndDate = new Date(System.currentTimeMillis() + 1000 * 3600);
        // The current time in milliseconds is the serial number, so certificates made in the same
        // millisecond share a serial.
        BigInteger sn = BigInteger.valueOf(System.currentTimeMillis());

        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        builder.addRDN(BCStyle.OU, "Example Org");
        builder.addRDN(BCStyle.O, "Example Org");
        builder.addRDN(BCStyle.CN, commonName);

        X500Name x500Name = builder.build();
        // Subject and issuer are the same name, and the builder below signs with the pair's own
        // private key, which makes the certificate self-signed.
        X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(x500Name, sn,
                validityBeginDate,
                validityEndDate, x500Name, keyPair.getPublic());

        // signAlgorithm must name an algorithm the provider registered as BC supports for this key
        // type, such as SHA256withRSA for an RSA pair.
        ContentSigner signer = new JcaContentSignerBuilder(signAlgorithm).setProvider("BC").build(keyPair.getPrivate());
        X509CertificateHolder certificateHolder = certBuilder.build(signer);
        X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certificateHolder);

        // Both checks throw instead of returning false, so a returned certificate is within its
        // dates and verifies against its own public key.
        cert.checkValidity(new Date());
        cert.verify(cert.getPublicKey());
        return cert;
    }

    /**
     * certData may be DER or PEM bytes; only parsing happens, and neither the dates nor the
     * signature are checked.
     */
    public static PublicKey parseCertificatePublicKey(byte[] certData) throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream is = new ByteArrayInputStream(certData);
        X509Certificate cert = (X509Certificate) factory.generateCertificate(is);
        return cert.getPublicKey();
    }

    public PublicKey generatePublicKey(byte[] publicKeyData) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        // publicKeyData must be an X.509 SubjectPublicKeyInfo encoding of an RSA key; any other
        // form throws InvalidKeySpecException.
        return factory.generatePublic(new X509EncodedKeySpec(publicKeyData));
    }

    public static String generateRandomBase64(int length) {
        SecureRandom secureRandom = new SecureRandom();
        // length counts random bytes, not output characters, so the returned text is longer than
        // length.
        byte[] randomCode = new byte[length];
        secureRandom.nextBytes(randomCode);
        return Base64Utils.encode(randomCode);
    }

    public static boolean isValidCertificate(InputStream is) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // Only a successful parse is tested, not expiry or signature; the stream is read but
            // not closed, so the caller still owns it.
            certificateFactory.generateCertificate(new BufferedInputStream(is));
            return true;
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return false;
    }

    //非对称验签
    public static boolean verifySignature(byte[] publicKey, byte[] randomCode, byte[] signData) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Signature signature = Signature.getInstance("SHA256WithRSA");
            // publicKey is the X.509-encoded RSA key, and randomCode is the signed data itself,
            // which Signature hashes with SHA-256.
            signature.initVerify(keyFactory.generatePublic(new X509EncodedKeySpec(publicKey)));
            signature.update(randomCode);
            return signature.verify(signData);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed key, counts as a failed verification, so a caller
            // cannot tell a bad key from a bad signature.
            return false;
        }
    }


}

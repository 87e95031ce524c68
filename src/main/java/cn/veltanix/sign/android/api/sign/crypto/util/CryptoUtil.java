package cn.veltanix.sign.android.api.sign.crypto.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sign request crypto: the 24-byte session key is RSA-encrypted with the server's public key, the
 * request is 3DES-encrypted under it, and evidence is kept as its SHA-256 digest.
 */
public class CryptoUtil {

	private static SecureRandom random;

	/**
	 * Sets up the random source; called before every other method.
	 */
	public static synchronized void init() {
		// Created lazily under the class lock, so all callers share one generator.
		if (random == null) {
			random = new SecureRandom();
		}
	}

	/**
	 * X.509-encoded RSA public key.
	 */
	public static PublicKey toPublicKey(byte[] encoded) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * Base64 of the key's X.509 encoding.
	 */
	public static String toPublicKeyString(byte[] encoded) throws Exception {
		return SignCodec.encode(toPublicKey(encoded).getEncoded());
	}

	/**
	 * Base64 of the SHA-256 digest.
	 */
	public static String digestEvidence(byte[] data) {
		try {
			return SignCodec.encode(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Base64 of length random bytes.
	 */
	public static String generateRandom(int length) {
		// Runs init itself, so the generator exists even without an earlier call.
		init();
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		// Base64 makes the output longer, e.g. 24 bytes encode to 32 characters.
		return SignCodec.encode(bytes);
	}

	public static byte[] encryptWithPublicKey(byte[] data, PublicKey key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key accepts at most 245 bytes of data.
		return cipher.doFinal(data);
	}

	/**
	 * 3DES (DESede/ECB/PKCS5Padding) under a 24-byte key.
	 */
	public static byte[] encryptWithKey(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		// PKCS5 always pads to the 8-byte block, e.g. 16 bytes in give 24 out, and 20 give 24.
		return cipher.doFinal(data);
	}

	/**
	 * CRC32 as 8 lower-case hex digits.
	 */
	public static String crc32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		// %08x keeps leading zeros, e.g. 0x1a2b becomes "00001a2b".
		return String.format("%08x", crc.getValue());
	}

	/**
	 * Deflate-compressed script bytes.
	 */
	public static byte[] encodeScriptBytes(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Loops until all input is written; output over 1024 bytes takes several rounds.
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		// end frees the native zlib memory at once.
		deflater.end();
		return out.toByteArray();
	}
}

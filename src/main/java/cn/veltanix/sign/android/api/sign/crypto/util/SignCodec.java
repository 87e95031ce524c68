package cn.veltanix.sign.android.api.sign.crypto.util;

import android.util.Base64;

/**
 * Base64 text to bytes and back; encoded text has no line breaks.
 */
public class SignCodec {

	public static byte[] decode(String text) {
		// DEFAULT accepts line breaks, so wrapped text decodes as well as NO_WRAP text.
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static byte[] decodeBytes(byte[] text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}

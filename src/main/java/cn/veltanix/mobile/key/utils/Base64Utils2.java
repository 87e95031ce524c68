/*
 * Byte helpers: lower-case hex conversion, concatenation of two arrays, and an input stream over
 * Base64 text decoded by Base64Utils.decode.
 */
package cn.veltanix.mobile.key.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Base64Utils2 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字节转小写十六进制
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops sign extension. For example, byte 0xAB (-85) gives a
            // high nibble of 10 and a low nibble of 11, which yields "ab".
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * 签名原文与签章图片拼接为待签名数据
     */
    public static byte[] mergeSignData(byte[] content, byte[] image) {
        // The content bytes come first and the image bytes follow directly, with no separator or
        // length prefix between them.
        byte[] data = new byte[content.length + image.length];
        System.arraycopy(content, 0, data, 0, content.length);
        System.arraycopy(image, 0, data, content.length, image.length);
        return data;
    }

    /**
     * Base64 串解码后的输入流
     */
    public static InputStream toInputStream(String base64) {
        return new ByteArrayInputStream(Base64Utils.decode(base64));
    }
}

/*
 * Encodes a bitmap as PNG bytes in memory. PNG is lossless, so the quality value 100 has no
 * effect.
 */
package cn.veltanix.mobile.key.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * 图片转 PNG 字节
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

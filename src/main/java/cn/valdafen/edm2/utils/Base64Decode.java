/*
 * Decodes Base64 text with DEFAULT flags; malformed input makes android.util.Base64 throw
 * IllegalArgumentException.
 */
package cn.valdafen.edm2.utils;

import android.util.Base64;

/** Android 8.0 以下替代 java.util.Base64 的解码器。 */
public class Base64Decode {
    public byte[] decodeBuffer(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}

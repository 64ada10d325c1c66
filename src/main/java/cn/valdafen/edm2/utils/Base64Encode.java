/*
 * Encodes bytes as Base64 with NO_WRAP, giving one line with no line breaks.
 */
package cn.valdafen.edm2.utils;

import android.util.Base64;

/** Android 8.0 以下替代 java.util.Base64 的编码器。 */
public class Base64Encode {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

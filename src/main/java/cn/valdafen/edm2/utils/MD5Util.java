/*
 * Produces MD5 hex strings. The UTF-8 case is delegated to ApiUtil.md5, and other charsets are
 * hashed here with MessageDigest.
 */
package cn.valdafen.edm2.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util {

    /** 32 位小写 MD5（UTF-8）。 */
    public static String md5(String s) {
        return ApiUtil.md5(s);
    }

    /** 按指定字符集取 MD5，字符集为空时用 UTF-8。 */
    public static String MD5Encode(String s, String charset) {
        if (charset == null || charset.isEmpty()) {
            return md5(s);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(charset));
            // %032x left-pads with zeros, because BigInteger drops leading zero bytes; this keeps
            // the result at 32 digits. Any exception, such as an unknown charset, yields "".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

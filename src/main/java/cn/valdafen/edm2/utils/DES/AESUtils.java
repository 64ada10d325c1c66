/*
 * Encrypts a UTF-8 string to Base64 text of its AES/CBC/PKCS5Padding ciphertext, and decrypts such
 * text back. Both methods normalise the key to exactly 16 characters in the same way and use the
 * same fixed IV, so text decrypts only with a key that normalises to the same value. Neither
 * method throws on cipher or encoding failures: each prints the stack trace and returns null.
 */
package cn.valdafen.edm2.utils.DES;

import android.os.Build;

import cn.valdafen.edm2.utils.Base64Decode;
import cn.valdafen.edm2.utils.Base64Encode;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String AES = "AES";
    /**
     * Fixed IV shared by encrypt and decrypt. AES in CBC mode takes a 16-byte IV, and using the
     * same value on both sides is what lets decrypt invert encrypt.
     */
    private static final String IV_STRING = "dMitHORyqbeYVE0o";  // 密钥偏移量

    /**
     * 加密函数
     */
    public static String encrypt(String content, String aesKey) {

        // Key normalisation: a longer key keeps its first 16 characters, and a shorter one is
        // right-padded with '0', so "abc" becomes "abc" followed by thirteen zeros. A null key
        // throws here, outside the try, so it does not become a null result.
        if (aesKey.length() > 16) {
            aesKey = aesKey.substring(0, 16);
        } else if (aesKey.length() < 16) {
            // 补全到16位，不足部分用0填充
            int padLength = 16 - aesKey.length();
            for (int i = 0; i < padLength; i++) {
                aesKey += "0";
            }
        }

        try {
            byte[] contentBytes = content.getBytes("UTF-8");   // 需要加密的内容
            byte[] keyBytes = aesKey.getBytes();               // 需要加密的秘钥
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, AES);
            byte[] initParam = IV_STRING.getBytes();           // 使用CBC模式，需要一个向量iv
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);
            // 1. 创建一个密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");   // "算法/模式/补码方式"
            // 2. 初始化为加密模式的密码器
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);    // 加密模式
            // 3、加密
            byte[] result = cipher.doFinal(contentBytes);

            // The encoder depends on the API level because java.util.Base64 exists only from
            // Android O; older devices use the project's Base64Encode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 4. 使用Base64进行编码，返回加密后的字符串
                return Base64.getEncoder().encodeToString(result);
            } else {
                Base64Encode base64 = new Base64Encode();
                return base64.encode(result);
            }
        } catch (Throwable e) {
            // 捕获所有类型的运行时异常与Error
            e.printStackTrace();
        }
        // Reached only when the catch above handled an exception or Error.
        return null;
    }

    /**
     * 解密函数
     */
    public static String decrypt(String content, String aesKey) {
        if (aesKey.length() > 16) {
            aesKey = aesKey.substring(0, 16);
        } else if (aesKey.length() < 16) {
            // 补全到16位，不足部分用0填充
            while (aesKey.length() < 16) {
                aesKey += "0";
            }
        }

        try {
            byte[] contentBytes = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentBytes = Base64.getDecoder().decode(content);
            } else {
                contentBytes = new Base64Decode().decodeBuffer(content);
            }
            byte[] keyBytes = aesKey.getBytes();                  // 需要解密的秘钥
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, AES);
            byte[] initParam = IV_STRING.getBytes();              // 使用CBC模式，需要一个向量iv
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);
            // 1. 创建一个密码器
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");   // "算法/模式/补码方式"
            // 2. 初始化为解密模式的密码器
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            // A wrong key or altered ciphertext usually fails the padding check here, and the
            // catch then turns it into a null result.
            byte[] result = cipher.doFinal(contentBytes);
            return new String(result, "UTF-8");      // 使用UTF-8编码
        } catch (Throwable e) {
            // 捕获所有类型的运行时异常与Error
            e.printStackTrace();
        }
        return null;
    }

}

/*
 * Stub callbacks: encrypt places its content and key inside fixed text, and getDes ignores its
 * input.
 */
package net.quarotra.fun.skeyboardlib;

/**
 * 用于C语言回调JAVA，在加密数据的时调用JAVA方法
 **/

public class DummyCCallJava {

    public static String encrypt(String content, String encryptKey){
        return "CallBack_from_c1_content:"+content+"_encryptKey:"+encryptKey;
    }

    public static String getDes(String data) {
        return "CallBack_from_c2";
    }

}

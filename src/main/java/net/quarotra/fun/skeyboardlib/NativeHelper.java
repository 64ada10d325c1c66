/*
 * Declares the native methods of the skeyboad-lib library, which is loaded once when the class
 * initializes. If the library is missing, that first use fails with UnsatisfiedLinkError, and
 * every method here runs in native code.
 */
package net.quarotra.fun.skeyboardlib;

public class NativeHelper {
    static {
        System.loadLibrary("skeyboad-lib");
    }

    public final static native String stringFromJNI();

    public final static native void clearKey(String btn);

    public final static native void addKey(String btn, String str);

    public final static native void deleteKey(String btn);

    public final static native String getEncryptKey(String key, String content);

    public final static native String getEncryptKeyDES(String type, String key, String content);

    public final static native String getDecryptKey(String encrypt, String content);
}

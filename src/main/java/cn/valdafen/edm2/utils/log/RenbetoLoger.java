package cn.valdafen.edm2.utils.log;

import android.util.Log;

public class RenbetoLoger {
    /**
     * Levels run from ERROR = 1 to VERBOS = 5. LOG_LEVEL 6 sits above all of them. All fields are
     * public and non-final, so any caller can reassign them.
     * A level is written to android.util.Log when it is at most LOG_LEVEL; a null message is written as "null".
     */
    public static int LOG_LEVEL = 6;
    public static int ERROR = 1;
    public static int WARN = 2;
    public static int INFO = 3;
    public static int DEBUG = 4;
    public static int VERBOS = 5;

    public static void v(String TAG, String message) {
        if (LOG_LEVEL >= VERBOS) Log.v(TAG, String.valueOf(message));
    }

    public static void i(String TAG, String message) {
        if (LOG_LEVEL >= INFO) Log.i(TAG, String.valueOf(message));
    }

    public static void d(String TAG, String message) {
        if (LOG_LEVEL >= DEBUG) Log.d(TAG, String.valueOf(message));
    }

    public static void w(String TAG, String message) {
        if (LOG_LEVEL >= WARN) Log.w(TAG, String.valueOf(message));
    }

    public static void e(String TAG, String message) {
        if (LOG_LEVEL >= ERROR) Log.e(TAG, String.valueOf(message));
    }
}

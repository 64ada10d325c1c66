// Stand-in for Umeng's Xiaomi push channel, which no registry serves: there is no Xiaomi push service here.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static boolean checkDevice() { return false; }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "no Xiaomi push service");
    }
}

// Stand-in for Umeng's vivo push channel, which no registry serves: there is no vivo push service here.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "no vivo push service");
    }
}

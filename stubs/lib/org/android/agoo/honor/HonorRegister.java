// Stand-in for Umeng's Honor push channel, which no registry serves: there is no Honor push service here.
package org.android.agoo.honor;

import android.content.Context;
import android.util.Log;

public class HonorRegister {
    public static void register(Context context) {
        Log.i("HonorRegister", "no Honor push service");
    }
}

// Stand-in for Umeng's OPPO push channel, which no registry serves: there is no OPPO push service here.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    /**
     * appKey and appSecret go unused in this stub; the real channel registers with OPPO push using
     * them.
     */
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "no OPPO push service");
    }
}

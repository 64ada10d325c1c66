// Stand-in for Umeng common (UMConfigure): the served 9.5.6 starts analytics upload and device-ID threads on init, so it is kept out.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** Nothing to set up: there is no Umeng service here. */
    public static void preInit(Context context, String appKey, String channel) { }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) { }
}

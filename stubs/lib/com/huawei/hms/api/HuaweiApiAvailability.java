// Stand-in for Huawei HMS HuaweiApiAvailability, which no registry serves: HMS Core is never available here.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() { return INSTANCE; }

    /**
     * Fixed; HMS checks the installed HMS Core.
     */
    public int isHuaweiMobileServicesAvailable(Context context, int minVersion) { return ConnectionResult.SERVICE_MISSING; }
}

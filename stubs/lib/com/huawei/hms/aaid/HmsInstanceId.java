// Stand-in for Huawei HMS push (HmsInstanceId), which no registry serves: there is no HMS Core here.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) { return INSTANCE; }

    /**
     * Always throws; HMS returns a push token.
     */
    public String getToken(String appId, String scope) throws Exception {
        throw new Exception("HMS Core is not installed");
    }
}

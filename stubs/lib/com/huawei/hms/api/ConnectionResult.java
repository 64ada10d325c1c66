// Stand-in for Huawei HMS ConnectionResult, which no registry serves: the two codes used here.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}

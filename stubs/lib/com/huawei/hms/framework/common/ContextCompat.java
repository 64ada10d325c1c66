// Stand-in for Huawei HMS framework ContextCompat, which no registry serves: a plain system-service lookup.
package com.huawei.hms.framework.common;

import android.content.Context;

public class ContextCompat {
    public static Object getSystemService(Context context, String name) {
        return context == null ? null : context.getSystemService(name);
    }
}

/*
 * Runtime permission helpers that treat API levels below 23 as already granted. Below 23,
 * hasPermission returns true, requestPermissions does nothing and getDeniedPermissions returns
 * null. From 23 on they use the Context and Activity permission checks. The outcome of a request
 * arrives in the activity's onRequestPermissionsResult, which these helpers do not handle.
 */
package cn.valdafen.edm2.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * 检查权限
     *
     * @param permission 权限
     * @return 是否已有权限
     */
    public static boolean hasPermission(Context context, String permission) {
        //小于23的版本默认有权限，大于等于23的检查是否有权限
        return Build.VERSION.SDK_INT < 23
                ||
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限（仅在23及以上版本申请）
     *
     * @param permissions   权限
     * @param requestCode   申请码
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Activity.requestPermissions exists only from API 23, so older devices skip the request
        // entirely.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 是否有权限未通过
     *
     * @return null ? 申请的权限全部通过了 ：申请的权限中未授权的权限
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Null stays the result both below API 23 and when nothing is denied, so callers must read
        // null as all granted; an empty array is never returned.
        String[] deniedPermissions = null;
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> deniedPermissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(permission);
                }
            }
            // Example: asking for camera and storage with only storage denied yields a one-element
            // array holding the storage permission.
            if (deniedPermissionList.size() > 0) {
                deniedPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
            }
        }

        return deniedPermissions;
    }
}

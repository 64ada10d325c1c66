/*
 * Runs the runtime permission flow for one PermissionInterface. requestPermissions asks only for
 * permissions not yet held. requestPermissionsResult turns the system's answer into a success or
 * fail callback. The request code from the interface links the two halves.
 */
package cn.valdafen.edm2.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 按 PermissionInterface 给出的权限和申请码申请权限，并把结果回调给它。
 * Activity 需在 onRequestPermissionsResult 中先交给 requestPermissionsResult 处理。
 */
public class PermissionHelper {
    private final Activity activity;
    private final PermissionInterface permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        this.activity = activity;
        this.permissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        String[] denied = PermissionUtil.getDeniedPermissions(activity, permissionInterface.getPermissions());
        // A null result from getDeniedPermissions is treated here as "all granted", so success is
        // reported at once without a system dialog.
        if (denied == null) {
            permissionInterface.requestPermissionsSuccess();
        } else {
            PermissionUtil.requestPermissions(activity, denied, permissionInterface.getPermissionsRequestCode());
        }
    }

    /** 是本助手的申请码时处理并返回 true，否则返回 false。 */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        // An empty result array, as Android delivers when the request is interrupted, counts as
        // failure; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionInterface.requestPermissionsSuccess();
        } else {
            permissionInterface.requestPermissionsFail();
        }
        return true;
    }
}

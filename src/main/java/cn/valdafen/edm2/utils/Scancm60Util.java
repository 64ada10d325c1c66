/*
 * Opens the SoftEngine scanner once the permissions are held: it initializes the engine with a
 * private app directory, opens it and only then registers the scanning callback. closeCm60 closes
 * the engine. A false result from openCm60 means the caller must try again, for example after a
 * permission grant.
 */
package cn.valdafen.edm2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

import com.dawn.decoderapijni.SoftEngine;

public class Scancm60Util {
    /**
     * Below Android 6 this returns true without checking. Otherwise it asks for one missing
     * permission at a time, camera with request code 1 and then storage with code 2, returning
     * false each time. A device lacking both therefore needs two failed openCm60 calls before one
     * can succeed.
     */
    private static boolean checkPermissions(Context context, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 不低于 Android 6
            // 先校验是否有权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        1);
                return false;
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public static boolean openCm60(Context context, Activity activity, SoftEngine.ScanningCallback scanningCallback) {
        if (!checkPermissions(context, activity))
            return false;
        String pathInfo = context.getDir("nlscan", context.MODE_PRIVATE).getAbsolutePath();
        // The callback is registered only when both init and Open succeed; either failure returns
        // false and leaves no callback.
        if (SoftEngine.getInstance().initSoftEngine(pathInfo))//初始化成功
        {
            if (SoftEngine.getInstance().Open()) { //执行打开操作
                RenbetoLoger.e("TAG", "openCm60: 成功");
                SoftEngine.getInstance().setScanningCallback(scanningCallback);

                return true;

            } else {
                RenbetoLoger.e("TAG", "openCm60: 失败");
                return false;
            }
        } else {
            RenbetoLoger.e("TAG", "openCm60: 2失败");
            return false;
        }
    }

    /**
     * Close is called whether or not the engine was opened.
     */
    public static void closeCm60() {
        SoftEngine.getInstance().Close();
    }

}

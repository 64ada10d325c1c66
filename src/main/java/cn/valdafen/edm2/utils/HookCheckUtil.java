/*
 * Independent static checks, each returning true at the first sign it finds: known hook packages
 * or a loaded XposedBridge, su binaries on common paths, emulator build values or QEMU files, an
 * enabled accessibility service, and overlay permission. They read package, file, build and
 * settings state only and change nothing.
 */
package cn.valdafen.edm2.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

/**
 * 运行环境检查：Hook 框架、root、模拟器、无障碍服务、悬浮窗权限。
 */
public class HookCheckUtil {

    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate", "io.va.exposed"};
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/vendor/bin/su"};
    private static final String[] EMULATOR_FILES = {
            "/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};

    /** 已安装 Xposed/LSPosed/Substrate 等，或本进程已载入 Xposed。 */
    public static boolean isHook(Context context) {
        for (String pkg : HOOK_PACKAGES) {
            try {
                // getPackageInfo throws when the package is not found, so any exception counts as
                // not installed.
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception ignored) {
            }
        }
        try {
            // initialize is false, so the class is only looked up, not run; finding it means it is
            // on the system class path.
            Class.forName("de.robv.android.xposed.XposedBridge", false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** 常见路径下存在 su 程序。 */
    public static boolean hasRootPrivilege() {
        for (String path : SU_PATHS) {
            // Only existence is tested, not whether the file can be run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** 设备信息带有模拟器特征，或存在 QEMU 设备文件。 */
    public static boolean isVirtualMachine() {
        String fingerprint = Build.FINGERPRINT, model = Build.MODEL, product = Build.PRODUCT, hardware = Build.HARDWARE;
        // Any single marker is enough; a device whose HARDWARE contains "ranchu" returns true
        // before any file is checked.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator") || product.contains("vbox86p")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")) {
            return true;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** 系统中开启了无障碍服务。 */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // The default 0 applies when the setting is missing, which returns false.
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A null or empty list of enabled services also returns false.
        return services != null && !services.isEmpty();
    }

    /** 本应用拥有在其他应用上层显示（悬浮窗）的权限。 */
    public static boolean isOverlayEnabled(Context context) {
        // Below API 23 this is false without calling canDrawOverlays, which only exists from that
        // level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
    }
}

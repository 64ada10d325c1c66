/*
 * Detects the phone's ROM family from Build.MANUFACTURER or from a vendor system property read by
 * reflection. Either signal alone is enough, so more than one check can return true on the same
 * device.
 */
package cn.valdafen.edm2.utils.push;

import android.os.Build;

/**
 * 按厂商和系统属性判断手机系统，用于选择推送通道。
 */
public class Rom {

    private static String prop(String name) {
        try {
            // SystemProperties is a hidden API, so it is reached by reflection; any failure is
            // treated as the property being absent.
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean is(String manufacturer, String property) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER) || (property != null && !prop(property).isEmpty());
    }

    public static boolean isEmui() {
        return is("HUAWEI", "ro.build.version.emui");
    }

    public static boolean isMiui() {
        return is("Xiaomi", "ro.miui.ui.version.name");
    }

    public static boolean isVivo() {
        return is("vivo", "ro.vivo.os.version");
    }

    public static boolean isOppo() {
        return is("OPPO", "ro.build.version.opporom");
    }

    public static boolean isHonor() {
        // Without a property to probe, Honor is matched on the manufacturer name only.
        return is("HONOR", null);
    }
}

/*
 * Formats millisecond durations; negative input clamps to "00:00", and minutes are not wrapped
 * into hours.
 */
package cn.valdafen.edm2.utils;

import java.util.Locale;

public class MathUtil {
    /** 毫秒转为 "分:秒"，如 65000 → "01:05"。 */
    public static String msToM(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}

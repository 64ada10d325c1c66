// Stand-in for the watermark camera lib (cn.jacky.watermarkcameralib), which no registry serves: only the members this app calls.
package cn.jacky.watermarkcameralib.util;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}

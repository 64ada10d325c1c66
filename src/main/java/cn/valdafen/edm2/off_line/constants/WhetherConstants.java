/*
 * Yes/no flag codes, plus 2 for a photo required only when abnormal.
 */
package cn.valdafen.edm2.off_line.constants;

public class WhetherConstants {
    //异常时拍照
    public static final int ABNORMAL_PHOTO = 2;

    //是
    public static final int YES = 1;

    //否
    public static final int NO = 0;
}

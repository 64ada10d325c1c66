/*
 * Starts barcode scanning with the engine chosen by GlobalData's scan_lib value, once camera
 * permission is held, and cleans up the scanned text afterwards. Engine 1 (CZxing) returns its
 * result through an OnScanResultListener. Engines 2 (ZBar) and 3 (WeChat) start an activity for
 * result, so the text arrives in the caller's onActivityResult. interceptResult strips control
 * characters and then reduces the text to a device serial, the value after the last '=', or a
 * URL-encoded string, using SpilteUrlParam for URLs.
 */
package cn.valdafen.edm2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.core.app.ActivityCompat;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.scan.WeChatQRCodeActivity;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.zbar.CaptureActivity;

import com.king.wechat.qrcode.WeChatQRCodeDetector;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import me.devilsen.czxing.Scanner;
import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.util.BarCodeUtil;
import me.devilsen.czxing.view.ScanActivityDelegate;

import org.opencv.OpenCV;

public class ScanUtil {
    /**
     * Matches ASCII codes 0 to 31 and 127, so tabs and line breaks are removed along with the
     * other control characters.
     */
    private final static Pattern CONTROL_CHAR_PATTERN = Pattern.compile("[\\x00-\\x1F\\x7F]");

    /**
     * A process-wide flag that is set only after the WeChat engine has initialized.
     */
    static boolean isInit = false;

    /**
     * 初始化微信二维码
     *
     * @param context
     */
    public static void initWeChatQRCode(Context context) {
        // While scan_lib is not 3 nothing is initialized and the flag stays false, so a later
        // switch to 3 still triggers initialization.
        if (isInit)
            return;
        // 3: 微信扫码
        if (GlobalData.getInstance().getScan_lib() == 3) {
            OpenCV.initAsync(context);
            WeChatQRCodeDetector.init(context);
            isInit = true;
        }
    }

    /**
     * what serves as the permission request code, as the activity request code for engines 2 and
     * 3, and as the value passed back to the listener for engine 1. Without camera permission only
     * the request is made, so the caller must call again after the grant. A non-Activity context
     * makes no request, and scan_lib values other than 1 to 3 start nothing.
     */
    public static void startScan(Context context, int what, OnScanResultListener caller) {
        initWeChatQRCode(context);
        if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {

            // 1: CZxing，2: Zbar，3: 微信扫码
            if (GlobalData.getInstance().getScan_lib() == 1) {
                startScan_CZxing(context, what, caller);
            } else if (GlobalData.getInstance().getScan_lib() == 2) {
                // Engines 2 and 3 need an Activity context; the cast fails for any other context.
                startScan_Zbar((Activity) context, what);
            } else if (GlobalData.getInstance().getScan_lib() == 3) {
                startScan_WeChat((Activity) context, what);
            }
        } else {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, what);
            }
        }
    }

    private static void startScan_CZxing(Context context, int what, OnScanResultListener caller) {
        // 颜色集合
        Resources resources = context.getResources();
        List<Integer> colorid = Arrays.asList(resources.getColor(R.color.scan_side), resources.getColor(R.color.scan_partial), resources.getColor(R.color.scan_middle));
        Scanner.with(context)
                // 遮罩层颜色  Integer
                .setMaskColor(resources.getColor(R.color.mask_color))
                // 扫描器边框颜色 Integer
                .setBorderColor(resources.getColor(R.color.scan_middle))
                // 扫描区域的大小 Integer，单位为 dp
                .setBorderSize(BarCodeUtil.dp2px(context, 240))
                // 扫描区域的四个角颜色 Integer
                .setCornerColor(resources.getColor(R.color.scan_middle))
                // 扫描线颜色集合 List<Integer>
                .setScanLineColors(colorid)
                // 扫描模式 Integer, 1 代表只扫描二维码，0 代表扫描所有类型的code
                .setScanMode(0)
                // 标题内容 String
                .setTitle(context.getString(R.string.scan))
                // 是否显示相册功能 boolean
                .showAlbum(false)
                // 扫描区域下方提示文字 String
                .setScanNoticeText(context.getString(R.string.scan))
                // 打开闪光灯时的闪光灯文案 String
                .setFlashLightOnText("打开闪光灯")
                // 关闭闪光灯时的闪光灯文案 String
                .setFlashLightOffText("关闭闪光灯")
                // 打开闪光灯时的闪光灯图标 Drawable
                .setFlashLightOnDrawable(R.drawable.ic_highlight_open_24dp)
                // 关闭闪光灯时的闪光灯图标 Drawable
                .setFlashLightOffDrawable(R.drawable.ic_highlight_close_24dp)
                .setOnScanResultDelegate(new ScanActivityDelegate.OnScanDelegate() {
                    @Override
                    public void onScanResult(Activity activity, String s, BarcodeFormat barcodeFormat) {
                        // With a null listener the scan result is discarded.
                        if (caller != null) {
                            caller.onScanResult(s, what, barcodeFormat);
                        }
                    }
                })
                .start(); // 开始扫码
    }

    /**
     * The result comes back to the activity's onActivityResult with requestCode equal to what; the
     * ZBar path below works the same way.
     */
    private static void startScan_WeChat(Activity activity, int what) {
        Intent intent = new Intent(activity, WeChatQRCodeActivity.class);
        activity.startActivityForResult(intent, what);
    }

    private static void startScan_Zbar(Activity activity, int what) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(intent, what);
    }

    public static String interceptResult(String result) {
        return interceptResult(result, true);
    }

    public static String interceptResult(String result, boolean isEncode) {
        String newResult = ScanUtil.filterControlCharactersRegex(result);
        try {
            // "http" may appear anywhere in the text, not only at the start, for the URL branch to
            // be taken.
            if (newResult.indexOf("http") != -1) {
                String sn_name = "sn";
                if (!GlobalData.getInstance().getDevice_sn_param().isEmpty())
                    sn_name = GlobalData.getInstance().getDevice_sn_param();
                Map<String, String> params = ScanUtil.SpilteUrlParam(newResult);
                newResult = params.get(sn_name);
                RenbetoLoger.d("interceptResult", "interceptResult. sn_name:" + sn_name + "newResult:" + newResult);
                if (newResult == null || newResult.isEmpty())
                    newResult = "";
            } else if (newResult.contains("=")) {
                //非标准URL 取=最后一个值
                int pos = newResult.lastIndexOf("=");
                newResult = newResult.substring(pos + 1, newResult.length());
            } else if (isEncode) {
                //中文编码
                newResult = URLEncoder.encode(newResult, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the partly processed text is returned. A null input returns null,
            // because the filter passes the null through and the failing indexOf call lands here.
            return newResult;
        }
        RenbetoLoger.e("interceptResult", "newResult:" + newResult);
        return newResult;
    }

    /**
     * Undoes double URL encoding, so "%2541" becomes "%41" and then "A". If the first pass fails
     * the input is returned unchanged; if the second fails the once-decoded text is returned.
     */
    public static String decodeTwice(String url) {
        String path = url;
        try {
            path = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
        try {
            path = URLDecoder.decode(path, "UTF-8");
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Parses the text after the first '?', or the whole string when there is no '?'.
     * "x?sn=A1&flag&k=a=b" gives sn=A1, flag="" and k="", because any pair that does not split
     * into exactly two parts maps to "". A repeated key keeps its last value, values are not
     * URL-decoded, and text without '=' gives an empty map.
     */
    public static Map<String, String> SpilteUrlParam(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlParam = url.substring(url.indexOf("?") + 1, url.length());
        if (strUrlParam != null && strUrlParam.indexOf("=") > -1) {
            String[] arrSplit = null;
            //每个键值为一组
            mapRequest = new HashMap<String, String>();
            arrSplit = strUrlParam.split("&");
            for (String strSplit : arrSplit) {
                String[] arrSplitEqual;
                arrSplitEqual = strSplit.split("=");
                //解析出键值
                if (arrSplitEqual.length == 2) {
                    //正确解析
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                } else {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * 使用正则表达式去除控制字符
     */
    public static String filterControlCharactersRegex(String input) {
        // A null input returns null instead of throwing.
        if (input == null) {
            return null;
        }
        return CONTROL_CHAR_PATTERN.matcher(input)
                .replaceAll("");
    }
}

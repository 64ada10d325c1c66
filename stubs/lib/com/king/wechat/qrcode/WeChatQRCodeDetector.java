// Stand-in for Jenly's WeChatQRCode detector, which no registry serves: decodes QR codes with ZXing core instead of OpenCV's WeChat model.
package com.king.wechat.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Mat;

public class WeChatQRCodeDetector {
    /** No model files to load: ZXing needs none. */
    public static void init(Context context) { }

    public static List<String> detectAndDecode(Bitmap bitmap) { return detectAndDecode(bitmap, null); }

    /** Returns the texts of all QR codes found, an empty list when none. No corner points are given back. */
    public static List<String> detectAndDecode(Bitmap bitmap, List<Mat> points) {
        List<String> texts = new ArrayList<>();
        if (bitmap == null) return texts;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            for (Result r : new QRCodeMultiReader().decodeMultiple(bin, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE))) {
                texts.add(r.getText());
            }
        } catch (NotFoundException e) {
            // no QR code in this frame
        }
        return texts;
    }
}

// Stand-in for Jenly's WeChatCameraScanActivity, which no registry serves: the served camera scan screen with a ZXing QR analyzer.
package com.king.wechat.qrcode.scanning;

import android.graphics.Bitmap;

import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.BaseCameraScanActivity;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.mlkit.vision.camera.util.BitmapUtils;
import com.king.wechat.qrcode.WeChatQRCodeDetector;

import java.util.List;

public abstract class WeChatCameraScanActivity extends BaseCameraScanActivity<List<String>> {
    @Override
    public Analyzer<List<String>> createAnalyzer() {
        return (image, listener) -> {
            Bitmap bitmap = BitmapUtils.getBitmap(image);
            List<String> texts = WeChatQRCodeDetector.detectAndDecode(bitmap);
            if (texts.isEmpty()) listener.onFailure();
            else listener.onSuccess(new AnalyzeResult<>(bitmap, texts));
        };
    }
}

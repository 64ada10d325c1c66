/*
 * Decodes one barcode per camera frame with CZXing and reports the outcome to the scanning
 * library's listener. analyze converts the frame to a bitmap, reads it with the shared
 * BarcodeReader fetched at construction, and then calls either onSuccess with the bitmap and a
 * one-item text list or onFailure. WeChatMultiScanningAnalyzer uses it as its last fallback, so
 * this is where a frame with no code of any kind gets its onFailure call.
 */
package cn.valdafen.edm2.scan;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.mlkit.vision.camera.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import me.devilsen.czxing.code.BarcodeReader;
import me.devilsen.czxing.code.CodeResult;

/**
 * 基于 CZXing 实现的条形码识别分析器
 *
 * @description 特点：
 * 1. 支持实时相机扫描条形码
 * 2. 通过analyze方法实现图像分析逻辑
 */
public class BarcodeFormatAnalyzer implements Analyzer<List<String>> {

    /** 条形码读取器实例 */
    private BarcodeReader reader = null;

    /**
     * 构造函数，初始化条形码读取器
     */
    public BarcodeFormatAnalyzer() {
        initReader();
    }

    /**
     * 初始化条形码读取器
     * 使用单例模式获取BarcodeReader实例
     */
    private void initReader() {
        reader = BarcodeReader.getInstance();
    }

    /**
     * 分析图像中的条形码
     * @param imageProxy 相机提供的图像代理
     * @param listener 分析结果回调监听器
     */
    @Override
    public void analyze(ImageProxy imageProxy, OnAnalyzeListener<AnalyzeResult<List<String>>> listener) {
        // 从imageProxy获取Bitmap图像
        Bitmap croptBitmap = BitmapUtils.getBitmap(imageProxy);
        // 读取条形码
        CodeResult code = reader.read(croptBitmap);
        // 判断是否扫描到条形码
        if (code != null) {
            // 将结果转换成列表返回
            List<String> labels = new ArrayList<>();
            // reader.read yields a single CodeResult, so the list always holds exactly one text,
            // even when the frame shows several barcodes.
            labels.add(code.getText());
            // 回调成功并返回分析结果
            listener.onSuccess(new BarCodeAnalyzeResult<>(croptBitmap, labels));
        } else {
            // 未扫描到条形码，回调失败
            listener.onFailure();
        }
    }

    /**
     * 条形码分析结果类
     * @param <T> 结果类型
     */
    public static class BarCodeAnalyzeResult<T> extends AnalyzeResult<T> {
        public BarCodeAnalyzeResult() {
        }

        public BarCodeAnalyzeResult(Bitmap croppedBitmap, T result) {
            super(croppedBitmap, result);
        }
    }
}

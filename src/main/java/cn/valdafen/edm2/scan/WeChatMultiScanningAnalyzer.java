/*
 * Tries three decoders on each camera frame in a fixed order and reports the first that succeeds:
 * WeChat's QR detector, then ZXing limited to Data Matrix, then the CZXing barcode analyzer, which
 * itself calls onSuccess or onFailure. The frame is turned into a bitmap once for the first two
 * steps, while the fallback builds its own bitmap from the ImageProxy. A nested luminance source
 * feeds the bitmap's grey values to ZXing, and QRCodeAnalyzeResult carries the decoded texts plus
 * optional corner points. An exception from any step is only logged, so the listener hears nothing
 * for that frame.
 */
package cn.valdafen.edm2.scan;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.mlkit.vision.camera.util.BitmapUtils;
import com.king.mlkit.vision.camera.util.LogUtils;
import com.king.wechat.qrcode.WeChatQRCodeDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

/**
 * Description: 微信二维码分析器，支持二维码、Data Matrix 和条形码识别
 * 二维码由 WeChatQRCodeDetector 识别，Data Matrix 由 ZXing 识别，条形码由条形码分析器识别
 */
public class WeChatMultiScanningAnalyzer implements Analyzer<List<String>> {

    /**
     * 条形码分析器
     * 用于处理二维码无法识别的情况，尝试识别条形码
     */
    private BarcodeFormatAnalyzer barAnalyzer = new BarcodeFormatAnalyzer();
    /**
     * 是否需要返回二维码的四个点
     */
    private boolean isNeedVertices;

    /**
     * 构造函数，指定是否需要返回二维码顶点
     * 
     * @param isNeedVertices true表示需要返回二维码顶点坐标，false表示不需要
     */
    public WeChatMultiScanningAnalyzer(boolean isNeedVertices) {
        // The flag only chooses which WeChatQRCodeDetector overload detectAndDecode calls. It has
        // no effect on the Data Matrix or barcode steps.
        this.isNeedVertices = isNeedVertices;
    }

    /**
     * 默认构造函数，不返回二维码顶点
     */
    public WeChatMultiScanningAnalyzer() {
        this(false);
    }

    /**
     * 实现Analyze接口的analyze方法
     * 处理相机提供的图像，识别二维码或条形码
     * 
     * @param imageProxy   相机提供的图像代理
     * @param mAnalyzeResultListener  分析结果回调监听器
     */
    @Override
    public void analyze(ImageProxy imageProxy, OnAnalyzeListener<AnalyzeResult<List<String>>> mAnalyzeResultListener) {
        // The try spans all three steps, the barcode fallback included. Any exception is logged,
        // and the listener then gets neither onSuccess nor onFailure for this frame.
        try {
            // 从ImageProxy获取Bitmap
            Bitmap croptBitmap = BitmapUtils.getBitmap(imageProxy);
            // 检测并解码二维码
            AnalyzeResult<List<String>> result = detectAndDecode(croptBitmap, isNeedVertices);
            if (result != null) {
                // 回调成功，返回二维码识别结果
                mAnalyzeResultListener.onSuccess(result);
            } else {
                // 尝试识别 Data Matrix 条码
                AnalyzeResult<List<String>> dmResult = decodeDataMatrix(croptBitmap);
                // A Data Matrix hit stops the chain. Otherwise barAnalyzer receives the original
                // imageProxy, not croptBitmap, and it is the only path that reports onFailure.
                if (dmResult != null) {
                    // 回调成功，返回 Data Matrix 识别结果
                    mAnalyzeResultListener.onSuccess(dmResult);
                } else {
                    // 如果二维码识别失败，尝试使用条形码分析器处理
                    barAnalyzer.analyze(imageProxy, mAnalyzeResultListener);
                }
            }
        } catch (Exception e) {
            // 记录异常日志
            LogUtils.w(e);
        }
    }

    /**
     * 检测并解码二维码
     * 
     * @param croptBitmap         裁剪后的图像
     * @param isNeedVertices 是否需要返回二维码顶点
     * @return 包含识别结果的AnalyzeResult，识别失败时返回null
     */
    private AnalyzeResult<List<String>> detectAndDecode(Bitmap croptBitmap, boolean isNeedVertices) {
        // In this branch the detector fills the given points list, and that same list is attached
        // to the result so callers can read it through getPoints.
        if (isNeedVertices) {
            // 需要返回二维码顶点，创建空的顶点列表
            ArrayList<Mat> points = new ArrayList<>();
            List<String> detectAndDecode = WeChatQRCodeDetector.detectAndDecode(croptBitmap, points);
            // A null list and an empty list both count as no QR code, so the caller moves on to
            // the Data Matrix step.
            if (detectAndDecode != null && detectAndDecode.size() > 0) {
                return new QRCodeAnalyzeResult<>(croptBitmap, detectAndDecode, points);
            }
        } else {
            // 不需要返回二维码顶点
            List<String> detectAndDecode = WeChatQRCodeDetector.detectAndDecode(croptBitmap);
            if (detectAndDecode != null && detectAndDecode.size() > 0) {
                return new QRCodeAnalyzeResult<>(croptBitmap, detectAndDecode);
            }
        }
        return null;
    }

    /**
     * 使用ZXing解码 Data Matrix 条码
     */
    private AnalyzeResult<List<String>> decodeDataMatrix(Bitmap bitmap) {
        try {
            RGBLuminanceSourceCustom source = new RGBLuminanceSourceCustom(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            // TRY_HARDER makes ZXing spend more time per frame in exchange for accuracy.
            // POSSIBLE_FORMATS limits MultiFormatReader to Data Matrix, so it skips the QR and 1D
            // readers that the other steps already cover.
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.DATA_MATRIX));

            MultiFormatReader reader = new MultiFormatReader();
            // ZXing's decode throws NotFoundException instead of returning null when nothing is
            // found. That path lands in the silent catch, so the null check is only a guard.
            Result result = reader.decode(binaryBitmap, hints);
            if (result != null) {
                List<String> codeList = new ArrayList<>();
                codeList.add(result.getText());
                return new QRCodeAnalyzeResult<>(bitmap, codeList);
            }
        } catch (NotFoundException ignored) {
            // 未识别到 Data Matrix
        } catch (Exception e) {
            // Other decoder errors, such as checksum or format failures, are logged and treated
            // the same as finding nothing.
            LogUtils.w("ZXing DataMatrix decode error", e);
        }
        return null;
    }

    /**
     * Converts the ARGB bitmap into one luminance byte per pixel, once, at construction time. The
     * bytes are stored row-major, so getRow and getMatrix only copy out of that array.
     */
    private static class RGBLuminanceSourceCustom extends LuminanceSource {
        private final byte[] luminance;

        public RGBLuminanceSourceCustom(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            luminance = new byte[width * height];
            int[] pixels = new int[width * height];
            // With stride equal to width, rows are packed back to back, so pixel (x, y) sits at
            // index y * width + x in both arrays.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // 按 RGB 加权计算每个像素的灰度值
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    int pixel = pixels[offset + x];
                    // Alpha is masked off, and red, green and blue are weighted 0.299, 0.587 and
                    // 0.114. For pure red 0xFFFF0000, 255 * 0.299 = 76.245, which truncates to 76.
                    // Values above 127 become negative bytes, and ZXing reads them back as
                    // unsigned.
                    int luma = (int) ((pixel >> 16 & 0xFF) * 0.299 + (pixel >> 8 & 0xFF) * 0.587 + (pixel & 0xFF) * 0.114);
                    luminance[offset + x] = (byte) luma;
                }
            }
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            int width = getWidth();
            // The caller's buffer is reused when it is long enough. y is not range-checked, so a
            // row outside the image makes arraycopy throw.
            if (row == null || row.length < width) {
                row = new byte[width];
            }
            System.arraycopy(luminance, y * width, row, 0, width);
            return row;
        }

        @Override
        public byte[] getMatrix() {
            // Hands out a copy, so a caller that writes into the matrix leaves the stored
            // luminance unchanged for later getRow calls.
            return luminance.clone();
        }

        @Override
        public LuminanceSource crop(int left, int top, int width, int height) {
            return null;
        }

        @Override
        public boolean isCropSupported() {
            return true;
        }

        @Override
        public boolean isRotateSupported() {
            return false;
        }
    }

    /**
     * 二维码识别结果类
     * 继承自AnalyzeResult，包含二维码顶点信息
     * 
     * @param <T> 结果数据类型
     */
    public static class QRCodeAnalyzeResult<T> extends AnalyzeResult<T> {
        /**
         * Only the three-argument constructor or setPoints sets points. It stays null for Data
         * Matrix results and for QR results decoded without vertices.
         */
        private List<Mat> points;

        public QRCodeAnalyzeResult() {
        }

        public QRCodeAnalyzeResult(Bitmap croppedBitmap, T result) {
            super(croppedBitmap, result);
        }

        public QRCodeAnalyzeResult(Bitmap croppedBitmap, T result, List<Mat> points) {
            super(croppedBitmap, result);
            this.points = points;
        }

        public List<Mat> getPoints() {
            return points;
        }

        public void setPoints(List<Mat> points) {
            this.points = points;
        }
    }
}

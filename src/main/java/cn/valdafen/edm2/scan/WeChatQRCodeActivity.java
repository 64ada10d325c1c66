/*
 * Scanning screen that runs WeChatMultiScanningAnalyzer on the camera preview and returns the
 * first decoded text to its caller as an activity result. initUI looks up the optional viewfinder
 * and flashlight views before the base class sets up its UI, then makes the page full-screen and
 * moves the title bar below the status bar. startCamera configures the scanner before the base
 * class starts the preview. When a result arrives, analysis stops, RESULT_OK is set with the text
 * under EXTRA_STRING, and the page finishes.
 */
package cn.valdafen.edm2.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.view.ViewfinderView;

import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.config.CameraConfig;
import com.king.wechat.qrcode.scanning.WeChatCameraScanActivity;

import java.util.List;

import me.devilsen.czxing.util.ScreenUtil;

/**
 * 二维码识别页面
 */
public class WeChatQRCodeActivity extends WeChatCameraScanActivity {

    /**
     * The key under which the decoded text is put into the result Intent's extras. The calling
     * activity must read it with this same key.
     */
    public static final String EXTRA_STRING = "extra_string";

    private ImageView backImg;
    /**
     * 预览界面的取景框
     */
    protected ViewfinderView viewfinderView;

    /**
     * 闪光灯开关按钮
     */
    protected View ivFlashlight;

    @Override
    public void initUI() {

        // Both -1 and 0 mean there is no such view. getViewfinderViewId returns -1, so
        // viewfinderView is never looked up and stays null.
        int viewfinderViewId = getViewfinderViewId();
        if (viewfinderViewId != -1 && viewfinderViewId != 0) {
            viewfinderView = findViewById(viewfinderViewId);
        }

        int flashlightId = getFlashlightId();
        if (flashlightId != -1 && flashlightId != 0) {
            // This lookup must happen before startCamera, which binds ivFlashlight to the
            // scanner's torch state.
            ivFlashlight = findViewById(flashlightId);
            if (ivFlashlight != null) {
                ivFlashlight.setOnClickListener(v -> onClickFlashlight());
            }
        }

        super.initUI();


        ScreenUtil.setFullScreen(this);
        // These casts require layout_scan_title to be a LinearLayout placed directly in a
        // FrameLayout; any other layout throws ClassCastException here.
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_scan_title);
        ImageView imageBack = (ImageView) findViewById(R.id.image_scan_back);
        FrameLayout.LayoutParams layoutparam = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // In full-screen mode the title bar would otherwise sit under the status bar, so a top
        // margin equal to the status bar height pushes it just below.
        layoutparam.topMargin = ScreenUtil.getStatusBarHeight(this);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void startCamera() {
        CameraConfig cameraConfig = new CameraConfig();

        // The scanner options must be set before super.startCamera binds the camera. The analyzer
        // runs in the vertex-less mode, and 45 is the light threshold below which the scanner
        // treats the scene as dark.
        getCameraScan()
                //设置是否播放音效
                .setPlayBeep(true)
                //设置是否震动
                .setVibrate(true)
                //设置是否双指缩放
                .setNeedTouchZoom(true)
                //设置光线较暗的照度阈值
                .setDarkLightLux(45f)
                .setAnalyzer(new WeChatMultiScanningAnalyzer())
                .bindFlashlightView(ivFlashlight);
        super.startCamera();
    }

    /**
     * 开关闪光灯
     */
    protected void onClickFlashlight() {
        toggleTorchState();
    }

    /**
     * 切换手电筒开关
     */
    protected void toggleTorchState() {
        if (getCameraScan() != null) {
            // The current state is read from the scanner rather than from the button. Its inverse
            // is then applied to both the torch and the button's selected state, which keeps them
            // in step.
            boolean isChecked = getCameraScan().isTorchEnabled();
            getCameraScan().enableTorch(!isChecked);
            if (ivFlashlight != null) {
                ivFlashlight.setSelected(!isChecked);
            }
        }
    }
    /**
     * 识别回调
     *
     * @param result 识别结果
     */
    @Override
    public void onScanResultCallback(AnalyzeResult<List<String>> result) {

        // Only the first text is returned. setAnalyzeImage(false) stops later frames from calling
        // back again while finish takes effect.
        if (result.getResult().size() > 0) {
            getCameraScan().setAnalyzeImage(false);
            String barCode = result.getResult().get(0);
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            bundle.putString(EXTRA_STRING,barCode);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
    /**
     * {@link #initUI}
     *
     * @return 闪光灯控件
     */
    public int getFlashlightId() {
        return R.id.ivFlashlight;
    }

    /**
     * @return 布局layout
     */
    @Override
    public int getLayoutId() {
        return R.layout.previewview;
    }

    /**
     * {@link #initUI}
     *
     * @return 预览控件
     */
    public int getViewfinderViewId() {
        return -1;
    }
}

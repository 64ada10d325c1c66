/*
 * Reads a QR code or barcode from a gallery image. The album button asks for any image through a
 * content chooser, and onActivityResult decodes the returned picture with the barcode reader.
 * handleResult then beeps, returns the text under Constant.EXTRA_SCAN_RESULT with RESULT_OK, and
 * closes the screen. When no code is found, a toast appears and the screen stays open for another
 * try.
 */
package cn.valdafen.edm2.zbar;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.utils.Constant;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.zbar.utils.BeepManager;

import java.io.InputStream;

import me.devilsen.czxing.code.BarcodeReader;
import me.devilsen.czxing.code.CodeResult;

/**
 * 扫码页：从相册选取二维码/条码图片识别，结果以 extra_string 返回；返回键退出为 RESULT_CANCELED
 */
public class CaptureActivity extends BaseActivity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scan);
        View back = findViewById(R.id.iv_back_title);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_album).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled chooser, and results that carry no content URI.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        CodeResult result = null;
        // try-with-resources closes the stream even when decoding throws; any exception is only
        // logged, which leaves result null so the toast path below handles it.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            result = BarcodeReader.getInstance().read(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            RenbetoLoger.e("CaptureActivity", "decode failed: " + e);
        }
        if (result == null || result.getText() == null) {
            Toast.makeText(this, R.string.scan_no_code, Toast.LENGTH_SHORT).show();
            return;
        }
        handleResult(result.getText());
    }

    //识别结果返回给调用方
    public void handleResult(String text) {
        new BeepManager(this).startRing();
        Intent intent = new Intent();
        intent.putExtra(Constant.EXTRA_SCAN_RESULT, text);
        setResult(RESULT_OK, intent);
        finish();
    }
}

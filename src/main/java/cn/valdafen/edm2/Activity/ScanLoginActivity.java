/*
 * Confirms or cancels a web login identified by the "qrcode" extra. The confirm button sends a
 * request whose reply comes back to the handler. Success closes the screen, and failure shows the
 * server message and keeps the screen open. The cancel button and the back key send a cancel
 * request and close at once, without waiting for its reply.
 */
package cn.valdafen.edm2.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.WhatConst;

import net.sf.json.JSONObject;

/**
 * 扫码登录：确认或取消网页端登录
 */
public class ScanLoginActivity extends BaseActivity {
    /**
     * Read once in onCreate and passed unchanged to both the confirm and the cancel request.
     */
    private String qrcode;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply arrives as a JSON string under the "data" key of the message bundle, and
            // it is parsed before the message type is checked.
            JSONObject json = JSONObject.fromObject(msg.getData().getString("data"));
            // Only confirm replies are handled here. Cancel replies arrive after the screen has
            // already been told to finish, and they are ignored.
            if (msg.what == WhatConst.CONFIRM_QR_CODE_LOGIN) {
                // A reply with no "code" defaults to 1 and counts as a failure. Only 0 closes the
                // screen.
                if (JsonAnalysisUtil.getInt(json, "code", 1) == 0) {
                    Toast.makeText(getApplicationContext(), R.string.scan_login_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), JsonAnalysisUtil.getString(json, "msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        ActivityManager.getInstance().addActivity(this);
        qrcode = getIntent().getStringExtra("qrcode");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scan_login);
        findViewById(R.id.btn_confirm_login).setOnClickListener(v ->
                ApiHelper.ConfirmQrCodeLogin(handler, qrcode, WhatConst.CONFIRM_QR_CODE_LOGIN));
        findViewById(R.id.btn_cancel_login).setOnClickListener(v -> cancelLogin());
    }

    private void cancelLogin() {
        ApiHelper.CancelQrCodeLogin(handler, qrcode, WhatConst.CANCEL_QR_CODE_LOGIN);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so pressing back also cancels the web login instead of only closing
        // this screen.
        cancelLogin();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so ActivityManager no longer lists this screen while
        // it is being destroyed.
        ActivityManager.getInstance().delActivity(this);
        super.onDestroy();
    }
}

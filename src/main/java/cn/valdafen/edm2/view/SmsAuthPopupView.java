/*
 * Shows a popup that asks for the SMS code sent for a given user name. On creation it starts a
 * 60-second countdown that keeps the send button disabled; tapping that button sends another SMS
 * and restarts the countdown. Confirm sends the entered code for checking. Timer ticks and the
 * verification response both arrive on one Handler, which updates the button text or, when the
 * response code is 0, hands the returned token to the listener. setUserName and setLister must be
 * called before use, since the requests and the success callback read those fields.
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.listener.OnSMSResultListener;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;

import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONObject;

public class SmsAuthPopupView extends InputConfirmPopupView {

    private Timer mTimer = null;
    /**
     * Seconds left in the countdown, decremented on the timer thread and read by the handler.
     */
    private int _timerCOunt = 60;
    /**
     * Counts confirm taps that carry a non-empty code; the ninth such tap dismisses the popup
     * without sending a request.
     */
    private int _confirmCOunt = 0;
    private String userName;

    private TextView tv_cancel;
    private TextView tv_confirm;
    private TextView tv_title;
    private EditText et_input;

    private OnSMSResultListener listener;

    public SmsAuthPopupView(Context context) {
        super(context, R.layout.sms_popup_view);
    }

    public void setUserName(String username) {
        this.userName = username;
    }

    public void setLister(OnSMSResultListener lister) {
        this.listener = lister;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_title = findViewById(R.id.tv_title);
        et_input = findViewById(R.id.et_input);

        // The layout's cancel slot serves as the send-SMS button, and the confirm slot submits the
        // code.
        tv_cancel.setText(R.string.send_sms);
        tv_confirm.setText(R.string.confirm);
        tv_title.setText(R.string.sms_auth_title);
        XPopupUtils.setVisible(tv_title, true);
        if (popupInfo.isDarkTheme) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
        setClick();
        // The countdown starts at creation, so the send button stays disabled for the first 60
        // seconds.
        startTimer();
    }

    public void setClick ( ) {

        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms();
                // Restarts the countdown, which disables this button until the count reaches zero.
                startTimer();
            }
        });

        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                verifySmsCode();
            }
        });
    }

    private void startTimer ( ) {
        _timerCOunt = 60;
        tv_cancel.setEnabled(false);
        // Ticks run on a background thread, so the UI change is posted to the handler as message
        // 1000 instead of being made here.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first tick fires at once, so the label starts at 59; after about 59 more
                // seconds the count reaches 0 and the button is reset.
                _timerCOunt--;
                Message msg = new Message();
                msg.what = 1000;
                mHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    private void verifySmsCode ( ) {
        String code = et_input.getText().toString();
        code = code.trim();
        if (code.isEmpty()) {
            UIHelper.showToast(getContext(), getContext().getString(R.string.sms_auth_title));
            return;
        }
        _confirmCOunt++;
        if (_confirmCOunt > 8) {
            dismiss();
            return;
        }
        String token = GlobalData.getInstance().getPushToken();
        // Falls back to the stored push token when the in-memory one is null or empty.
        if(token == null || token.isEmpty())
            token = SharedPreUtil.getPushToken(getContext());
        // The response comes back to mHandler as message 96.
        ApiHelper.verifySmsCode(mHandler,this.userName, code, token, 96);
    }

    private void sendSms ( ) {
        ApiHelper.sendSms(mHandler,this.userName, 95);
    }

    // 1000: countdown tick from the timer, 96: response of the code verification
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // At zero the timer is cancelled and released, the count is reset to 60, and
                    // the button gets its original text back and becomes clickable again.
                    if (_timerCOunt <= 0) {
                        tv_cancel.setText(R.string.send_sms);
                        _timerCOunt = 60;
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                        tv_cancel.setEnabled(true);
                    } else {
                        // For example, with 42 seconds left the label reads the wait text followed
                        // by "(42)".
                        String str = getContext().getString(R.string.send_sms_wait) + "(" + Integer.toString(_timerCOunt) + ")";
                        tv_cancel.setText(str);
                    }
                    break;
                case 96: {
                    Bundle data = msg.getData();
                    JSONObject jsonObject = JSONObject.fromObject(data.getString("data"));
                    // Only a "code" of 0 counts as success, and the "data" field is then the
                    // token. Otherwise a toast is shown and the popup stays open for another try.
                    if (jsonObject != null && JsonAnalysisUtil.getInt(jsonObject, "code") == 0) {
                        String token = JsonAnalysisUtil.getString(jsonObject, "data");
                        listener.onVerifySuccess(token);
                    } else {
                        UIHelper.showToast(getContext(), getContext().getString(R.string.login_failed));
                    }
                    break;
                }

            }
        }
    };
}

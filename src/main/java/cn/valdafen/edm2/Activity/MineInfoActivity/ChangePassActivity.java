/*
 * Lets the logged-in user change their password. The confirm button reads three fields, checks the
 * old one against the password held in UserLogonInfo, and checks that the two new entries match
 * and are long enough. It then sends an MD5 hash of the new one with request code 15. The reply
 * comes back to the handler, which on success stores the plain new password kept in pending_pass
 * into UserLogonInfo and closes the screen. When the safe keyboard setting is on, field values are
 * read through NativeHelper instead of from the EditText text.
 */
package cn.valdafen.edm2.Activity.MineInfoActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.MD5Util;
import cn.valdafen.edm2.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quarotra.fun.skeyboardlib.NativeHelper;
import net.quarotra.fun.skeyboardlib.SafeKeyboard;
import net.sf.json.JSONObject;

public class ChangePassActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back_title;
    private Button btn_confirm_edit;
    private EditText edit_old_pass;
    private EditText edit_new_pass;
    private EditText edit_confirm_new_pass;
    private SafeKeyboard safeKeyboard;
    private List<EditText> editList = new ArrayList<>();

    /**
     * Shared login state; its password is compared in plain form with the typed old password and
     * is overwritten only after the server reports success.
     */
    private UserLogonInfo info = UserLogonInfo.getInstance();
    /**
     * Plain new password held between the request and its reply, since only the hash is sent.
     */
    private String pending_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the window content is built so screenshots and recent-apps previews of the
        // password screen are blocked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        initViews();

        ActivityManager.getInstance().addActivity(this);
        // Must run after initViews, because the three EditText fields are null until it looks them
        // up; the keyboard is attached to all three and drawn into keyboardViewPlace.
        if(GlobalData.getInstance().getIs_enable_safe_keyboard()) {
            editList.add(edit_old_pass);
            editList.add(edit_new_pass);
            editList.add(edit_confirm_new_pass);
            LinearLayout layout = (LinearLayout) findViewById(R.id.keyboardViewPlace);
            safeKeyboard = new SafeKeyboard(this, layout, editList,true,true, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    /**
     * Returns the value to use for one password field. With the safe keyboard, NativeHelper is
     * asked for it by the view id and the current time formatted as yyyy-MM-dd HH:mm:ss; otherwise
     * the visible text is trimmed, so surrounding spaces never count.
     */
    private String getPwd(EditText editText) {
        if(GlobalData.getInstance().getIs_enable_safe_keyboard()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStamp = sdf.format(new Date(System.currentTimeMillis()));
            return NativeHelper.getDecryptKey(String.valueOf(editText.getId()), timeStamp);
        } else {
            return editText.getText().toString().trim();
        }

    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.change_pass);
        iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_confirm_edit = (Button) findViewById(R.id.btn_confirm_edit);
        // This listener is set before the fields are looked up below, which works because it only
        // reads them when clicked.
        btn_confirm_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old_pass = getPwd(edit_old_pass);
                String new_pass = getPwd(edit_new_pass);
                String confirm_pass = getPwd(edit_confirm_new_pass);
                // Checks run in this order and stop at the first failure with a toast: wrong old
                // password, mismatched new entries, then length; for example a 5-character "abc12"
                // is rejected and "abc123" passes.
                if(!old_pass.equals(info.getPassword())) {
                    UIHelper.showToast(ChangePassActivity.this,"原密码有误，请重新输入");
                    return;
                } else if(!new_pass.equals(confirm_pass)) {
                    UIHelper.showToast(ChangePassActivity.this,"两次密码输入不一致");
                    return;
                } else if(new_pass.length() < 6) {
                    UIHelper.showToast(ChangePassActivity.this,"密码长度须大于6位");
                    return;
                } else {
                    pending_pass = new_pass;
                    // Only the hash leaves the device; the plain value stays in pending_pass until
                    // the reply arrives.
                    new_pass = MD5Util.md5(new_pass);
                }
                // 15 is the message code the handler matches below to recognise this reply.
                ApiHelper.ChangePwd(handler,new_pass,15);

            }
        });

        edit_old_pass = (EditText) findViewById(R.id.edit_old_pass);
        edit_new_pass = (EditText) findViewById(R.id.edit_new_pass);
        edit_confirm_new_pass = (EditText) findViewById(R.id.edit_confirm_new_pass);
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // The reply is parsed for every message, before its code is checked.
            JSONObject result = JSONObject.fromObject(data.getString("data"));
            switch (msg.what) {
                case 15:

                    // A code of 0 means success; any other code shows the server's msg text, keeps
                    // the screen open and leaves the old password in UserLogonInfo unchanged.
                    if(JsonAnalysisUtil.getInt(result,"code") == 0) {
                        UIHelper.showToast(ChangePassActivity.this,"修改成功");
                        info.setPassword(pending_pass);

                        finish();
                    } else {
                        String msgError = JsonAnalysisUtil.getString(result,"msg");
                        UIHelper.showToast(ChangePassActivity.this,msgError);
                        edit_new_pass.setFocusable(true);
                    }

                    break;
                default:
                    break;

            }
        }
    };



}

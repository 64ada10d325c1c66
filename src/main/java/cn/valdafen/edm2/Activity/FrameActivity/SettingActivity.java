/*
 * Shows the server address, the language and, in rent mode only, the enterprise number, reading
 * them from preferences and ApiUtil. Tapping the address or the number opens EditUserInfoActivity
 * for a result, and tapping the language opens a picker dialog. onActivityResult applies and saves
 * an accepted value, or puts back the remembered server address. It then redraws the rows through
 * showInfo. usedServerUrl is the state that links the click handler to the result handler.
 */
package cn.valdafen.edm2.Activity.FrameActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.EditUserInfoActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.frame.SettingInfo;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.language.LanguageOption;
import cn.valdafen.edm2.utils.language.LanguageUtil;

import java.util.List;

/**
 * 设置界面：服务器地址、语言、企业编号（租用模式）
 */
public class SettingActivity extends BaseActivity {
    /**
     * The request codes tell onActivityResult which row's edit is returning, because both rows
     * open the same edit screen.
     */
    private static final int REQUEST_SERVER_ADDR = 1;
    private static final int REQUEST_UNIT_NO = 2;

    private TextView tv_server_addr;
    private TextView tv_language;
    private TextView tv_unit_no;
    private SettingInfo settingInfo = SettingInfo.getInstance();
    /**
     * Holds the server address as it was when its edit screen opened, so it can be put back if
     * that edit is not accepted.
     */
    private String usedServerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.setting);
        ImageView iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        tv_server_addr = (TextView) findViewById(R.id.tv_server_addr);
        tv_language = (TextView) findViewById(R.id.tv_language);
        tv_unit_no = (TextView) findViewById(R.id.tv_unit_no);
        // One listener serves all four views and dispatches by view identity. The only other view
        // it is attached to is the back icon, which finishes the screen.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tv_server_addr) {
                    // Captured just before the edit starts, so it is the address to restore when
                    // onActivityResult sees a cancelled or failed result.
                    usedServerUrl = ApiUtil.getServerUrl();
                    edit(R.string.server_addr, usedServerUrl, REQUEST_SERVER_ADDR);
                } else if (v == tv_unit_no) {
                    edit(R.string.enterprise_no, settingInfo.getUnitNo(), REQUEST_UNIT_NO);
                } else if (v == tv_language) {
                    selectLanguage();
                } else {
                    finish();
                }
            }
        };
        iv_back_title.setOnClickListener(onClick);
        tv_server_addr.setOnClickListener(onClick);
        tv_language.setOnClickListener(onClick);
        tv_unit_no.setOnClickListener(onClick);
        showInfo();
        // Registered so that ActivityManager.exit can close this screen. The matching delActivity
        // call in onDestroy removes it again.
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    private void showInfo() {
        // Reloads settingInfo from preferences first, so the enterprise number shown is the stored
        // one and not a stale in-memory value.
        SharedPreUtil.GetSettingInfo(this, settingInfo);
        tv_server_addr.setText(getString(R.string.server_addr) + "：" + ApiUtil.getServerUrl());
        tv_language.setText(getString(R.string.language) + "：" + SharedPreUtil.getLanguage(this));
        tv_unit_no.setText(getString(R.string.enterprise_no) + "：" + settingInfo.getUnitNo());
        // The enterprise-number row is hidden with GONE outside rent mode, so it takes no space
        // and cannot be tapped.
        tv_unit_no.setVisibility(GlobalData.getInstance().isRentMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the resolved label text (not the resource id) as "type", the current value as "value",
     * and "isshowhistory" as true. The request code comes back unchanged to route the result.
     */
    private void edit(int type, String value, int requestCode) {
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        intent.putExtra("type", getString(type));
        intent.putExtra("value", value);
        intent.putExtra("isshowhistory", true);
        startActivityForResult(intent, requestCode);
    }

    private void selectLanguage() {
        // Dialog item i is options.get(i).getText(), so the clicked index maps straight back to
        // the same option. An empty option list gives a dialog with no items.
        final List<LanguageOption> options = GlobalData.getInstance().getSupport_multiple_languages();
        String[] items = new String[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = options.get(i).getText();
        }
        new AlertDialog.Builder(this).setTitle(R.string.language).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 切换语言后重新打开登录界面
                LanguageUtil.setAppLanguage(SettingActivity.this, options.get(which).getText(), true);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result counts as accepted only with result code 2 and a non-null Intent. For example,
        // a cancelled screen (code 0) gives false, so the remembered address is restored.
        boolean ok = resultCode == 2 && data != null;
        if (requestCode == REQUEST_SERVER_ADDR) {
            // EditUserInfoActivity 已切到新地址并检测通过；未通过或取消时恢复原地址
            String url = ok ? data.getStringExtra("value") : usedServerUrl;
            if (ok) {
                // Only an accepted address is written to preferences. The restore path changes
                // ApiUtil in memory and leaves stored settings as they were.
                SharedPreUtil.SetSettingInfo(this, url);
            }
            // url is null when an accepted result has no "value" extra, or when no address was
            // remembered. In that case ApiUtil is not touched at all.
            if (url != null) {
                ApiUtil.setServerUrl(url);
                // InitUrl runs after every setServerUrl here, on both the accept path and the
                // restore path.
                ApiUtil.InitUrl();
            }
        } else if (requestCode == REQUEST_UNIT_NO && ok) {
            settingInfo.setUnitNo(data.getStringExtra("value"));
            SharedPreUtil.SetSettingInfo(this, settingInfo);
        }
        // Runs for every returning request, so the rows always match what is now in memory and in
        // preferences.
        showInfo();
    }
}

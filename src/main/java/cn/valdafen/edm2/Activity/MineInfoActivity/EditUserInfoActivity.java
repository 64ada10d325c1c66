/*
 * Edits one user-profile value passed in by Intent. "type" is both the title and the key that
 * picks what gets saved, "value" is the starting text, and "isshowhistory" turns on a list of
 * earlier entries stored through SharedPreUtil. On confirm, the type is matched against resource
 * strings: name, phone, email and address go to the server through updateUserInfo with request
 * code 4, while the server address is applied locally and tested by fetching global parameters
 * with code 70. Any other type is returned to the caller at once. Both replies arrive in mHandler,
 * and every success path ends by setting result code 2 with type and value extras and finishing.
 */
package cn.valdafen.edm2.Activity.MineInfoActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import cn.valdafen.edm2.Activity.BaseActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.adapter.HistoryListAdapter;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;

import java.util.ArrayList;

import net.sf.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back_title;
    private Button btn_title;
    private AppCompatEditText edit_user_info;
    private ImageView delete;
    private String strUserInfo;
    private String strInfoType;
    /**
     * Read from the launching Intent; when false the history list is never filled or shown.
     */
    Boolean isShowHistory = false;
    private ListView lv_history_list;

    /**
     * Created on the first server-address confirm and reused on later ones.
     */
    private DialogUtil dialogUtil = null;
    /**
     * Entries loaded for the current type; the item click listener reads from this same list by
     * position.
     */
    ArrayList<String> mHistoryList = null;
    HistoryListAdapter history_adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        Intent intent = getIntent();
        // The type drives both the title and the save branch chosen in initClicks.
        strInfoType = intent.getStringExtra("type");
        strUserInfo = intent.getStringExtra("value");
        // Must be read before initViews, which decides from it whether to load history.
        isShowHistory =intent.getBooleanExtra("isshowhistory", false);
        initViews();
        initClicks();

        ActivityManager.getInstance().addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(strInfoType);
        iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_title = (Button) findViewById(R.id.btn_title);
        btn_title.setVisibility(View.VISIBLE);
        btn_title.setText(R.string.confirm);
        edit_user_info = (AppCompatEditText) findViewById(R.id.edit_user_info);
        lv_history_list = (ListView) findViewById(R.id.lv_history_list);
        delete = (ImageView) findViewById(R.id.delete);
        // The clear icon and, when enabled, the history list are shown only while the field has
        // focus.
        edit_user_info.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    delete.setVisibility(View.VISIBLE);
                    if(isShowHistory) {
                        lv_history_list.setVisibility(View.VISIBLE);
                    }
                } else {
                    delete.setVisibility(View.GONE);
                    if(isShowHistory) {
                        lv_history_list.setVisibility(View.GONE);
                    }
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_user_info.setText("");
            }
        });
        if(isShowHistory) {
            // History is kept per type, so each kind of value has its own list.
            mHistoryList = SharedPreUtil.getHistoryList(this,strInfoType);
            if(mHistoryList != null && mHistoryList.size() >0) {
                history_adapter = new HistoryListAdapter(this,mHistoryList,strInfoType);
                lv_history_list.setAdapter(history_adapter);
                lv_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        edit_user_info.setText(mHistoryList.get(position));
                    }
                });
            } else {
                // With no stored history yet, the incoming value is saved as the first entry, but
                // no adapter is set in this visit, so nothing is listed now.
                SharedPreUtil.addOneHistory(this,strInfoType,strUserInfo);
            }

        }
        // Set after the history setup, so the field starts with the incoming value.
        edit_user_info.setText(strUserInfo);
    }

    private void initClicks() {
        btn_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed value is kept in strUserInfo because the handler puts that same
                // field into the result.
                strUserInfo = edit_user_info.getText().toString();
                strUserInfo = strUserInfo.trim();
                // Each branch compares the hash code of the type with that of a localized resource
                // string. The matched type decides which argument slot of updateUserInfo carries
                // the value, and all other slots are passed empty; for example, when the type
                // equals the user_tel string, the value goes in the fourth slot.
                if (strInfoType.hashCode() == EditUserInfoActivity.this.getString(R.string.user_name).hashCode()) {
                    ApiHelper.updateUserInfo(mHandler, strUserInfo, "", "", "", "", "", 4);
                } else if (strInfoType.hashCode() == EditUserInfoActivity.this.getString(R.string.user_tel).hashCode()) {

                    ApiHelper.updateUserInfo(mHandler, "", "", "", strUserInfo, "", "", 4);
                } else if (strInfoType.hashCode() == EditUserInfoActivity.this.getString(R.string.user_email).hashCode()) {

                    ApiHelper.updateUserInfo(mHandler, "", "", strUserInfo, "", "", "", 4);
                } else if (strInfoType.hashCode() == EditUserInfoActivity.this.getString(R.string.user_adress).hashCode()) {

                    ApiHelper.updateUserInfo(mHandler, "", "", "", "", "", strUserInfo, 4);
                }  else if (strInfoType.hashCode() == EditUserInfoActivity.this.getString(R.string.server_addr).hashCode()) {
                    // The new server address is applied before any check. InitUrl then rebuilds
                    // the URLs, and the global-parameter request (code 70) goes to the new server
                    // to test it.
                    ApiUtil.setServerUrl(strUserInfo);
                    ApiUtil.InitUrl();
                    ApiHelper.getSysGobleParam(mHandler,70);

                    // The loading dialog is created here on first use; case 70 closes it, so it
                    // must exist by the time that reply is handled.
                    if (dialogUtil == null) {
                        dialogUtil = new DialogUtil(EditUserInfoActivity.this);
                        dialogUtil.createCircleLoadingDialog(getString(R.string.loading_prompt));
                    } else {
                        dialogUtil.setDialogMessage(getString(R.string.loading_prompt));
                    }
                }else {
                    // Types with no server field are returned directly without a request.
                    Intent intent = new Intent();
                    intent.putExtra("type",strInfoType);
                    intent.putExtra("value",strUserInfo);
                    setResult(2,intent);
                    finish();
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: //更新用户信息结果
                    Bundle data = msg.getData();
                    JSONObject result = JSONObject.fromObject(data.getString("data"));
                    // Success returns the edited value to the caller; failure shows a toast and
                    // keeps the screen open so the user can retry.
                    if(JsonAnalysisUtil.getInt(result,"code") == 0) {
                        UIHelper.showToast(getApplicationContext(),getString(R.string.edit_success));
                        Intent intent = new Intent();
                        intent.putExtra("type",strInfoType);
                        intent.putExtra("value",strUserInfo);
                        setResult(2,intent);
                        finish();
                    } else {
                        UIHelper.showToast(getApplicationContext(),getString(R.string.edit_faild));
                    }
                    break;
                case 70: //系统全局参数结果
                    // Closed first so the dialog goes away on every outcome, success or failure.
                    dialogUtil.closeCircleLoadingDialog();
                    Bundle dataorg = msg.getData();
                    JSONObject result1 = JSONObject.fromObject(dataorg.getString("data"));
                    if (result1 != null) {
                        try {
                            if (JsonAnalysisUtil.getInt(result1, "code") == 0) {
                                JSONObject globlDataJson;
                                globlDataJson = result1.getJSONObject("data");
                                // The returned data replaces the app-wide global parameters.
                                GlobalData.getInstance().FillGlobalParam(globlDataJson);
                                // The address is saved to history only after the server answered
                                // with code 0, so addresses that fail are not stored.
                                if(isShowHistory) {
                                    SharedPreUtil.addOneHistory(EditUserInfoActivity.this,strInfoType, strUserInfo);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("type", strInfoType);
                                intent.putExtra("value", strUserInfo);
                                setResult(2, intent);
                                finish();

                            } else {
                                UIHelper.showToast(getApplicationContext(), getString(R.string.request_failed));
                            }
                        } catch (Exception e) {
                            UIHelper.showToast(getApplicationContext(), getString(R.string.request_failed));
                            e.printStackTrace();
                        }
                    } else {
                        UIHelper.showToast(getApplicationContext(), getString(R.string.request_failed));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}

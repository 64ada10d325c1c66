/*
 * Runs the login screen: it loads server system parameters and uses them to show or hide the unit
 * number, privacy consent, remember-password, safe keyboard and third-party buttons. A password
 * login sends a pre-login request (message 69). That reply carries a random key, which is
 * decrypted with a key derived from the credentials, and the password is then encrypted and sent
 * through Login as message 1, or 102 when binding. Third-party logins put an authorization code in
 * im_code and send message 102. Every network reply returns through mHandler, and a successful one
 * saves the token and opens MainActivity.
 */
package cn.valdafen.edm2.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.FrameActivity.SettingActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.GPSInfo;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.frame.SettingInfo;
import cn.valdafen.edm2.listener.OnNotipListener;
import cn.valdafen.edm2.listener.OnSMSResultListener;
import cn.valdafen.edm2.off_line.UI.OfflineDeviceInventoryActivity;
import cn.valdafen.edm2.off_line.UI.OfflineSelectPopup;
import cn.valdafen.edm2.off_line.UI.maintain.OffLineMaintainTaskActivity;
import cn.valdafen.edm2.off_line.UI.patrol.OffLinePatrolActivity;
import cn.valdafen.edm2.off_line.UI.spotcheck.OffLinePatrolSpotCheckActivity;
import cn.valdafen.edm2.off_line.callBack.OfflineSelectInterface;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.Base64Decode;
import cn.valdafen.edm2.utils.Base64Encode;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.DES.AESUtils;
import cn.valdafen.edm2.utils.DateUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.FileUtil;
import cn.valdafen.edm2.utils.GPSUtils;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.HookCheckUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.MD5Util;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.SignUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.language.LanguageUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.utils.push.PushUtils;
import cn.valdafen.edm2.view.CheckUpdateConfirmPopupView;
import cn.valdafen.edm2.view.PasswordView;
import cn.valdafen.edm2.view.SmsAuthPopupView;

import com.farsunset.cim.sdk.android.CIMPushManager;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import net.quarotra.fun.skeyboardlib.NativeHelper;
import net.quarotra.fun.skeyboardlib.SafeKeyboard;
import net.sf.json.JSONObject;

/**
 * onCreate registers this activity with ActivityManager and registers a broadcast receiver, and
 * onDestroy undoes both. Everything else is driven by click listeners, the system-parameter reply
 * and the third-party callback intents that arrive in onCreate or onNewIntent.
 */
public class LoginActivity extends Activity {
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate, so a third-party login
     * started in the browser can still be matched after the activity is recreated.
     */
    private static final String STATE_THIRD_PARTY_LOGIN = "state_third_party_login";
    private static final String STATE_THIRD_PARTY_AUTH = "state_third_party_auth";
    private static final String STATE_IS_BIND = "state_is_bind";
    private static final String THIRD_PARTY_CALLBACK_SCHEME = "cn.valdafen.renbeto.edm2";
    private static final String THIRD_PARTY_CALLBACK_HOST = "oauth";
    private static final String THIRD_PARTY_CALLBACK_PATH_DINGTALK = "dingtalk";
    private static final String THIRD_PARTY_CALLBACK_PATH_FEISHU = "feishu";

    /**
     * gpsinfo is filled only by GetGPSInfo once location is enabled and permission is granted.
     * Login reads its coordinates only when gpsstate is 4.
     */
    private GPSInfo gpsinfo = null;
    /**
     * The explanatory dialog shown while the location permission request is pending. It is
     * dismissed in onRequestPermissionsResult or when GetGPSInfo finds the permission already
     * granted.
     */
    private AlertDialog permissPopup = null;
    /**
     * 0 means nothing has happened yet, 1 means the user was sent to the GPS settings screen, 2
     * means the location permission was requested, and 4 means gpsinfo was read. Only 4 lets Login
     * send real coordinates; in every other state it sends 0,0.
     */
    private int gpsstate = 0;
    private Button btnLogin = null;
    private TextView loginProgressTextView = null;
    private TextView tv_login = null;
    private TextView tv_windaedm = null;
    private TextView tv_privacy_policy = null;
    private ProgressBar progressingView = null;
    private EditText edtUserName = null;
    private PasswordView edtPassWord = null;
    private CheckBox cb_remember_pass = null;
    private CheckBox agree_privacy_policy = null;
    private ImageView iv_setting = null;
    private ImageView iv_off_line = null;
    private RelativeLayout rl_unit_no = null;
    private EditText edtUnitNo = null;
    private ImageView imgLoginIcon = null;
    private TextView tv_third_party_bind = null;
    private ImageView iv_wechat_work = null;
    private ImageView iv_dingtalk = null;
    private ImageView iv_feishu = null;
    private LinearLayout ll_third_party = null;
    private LinearLayout ll_third_party_login = null;

    //Safe Keyboard
    private List<EditText> editList = new ArrayList<>();
    private SafeKeyboard safeKeyboard = null;
    //Network manager receiver
    private NetworkManagerReceiver mNetworkManagerReceiver = null;

    // APK升级
    private String old_apk_name;
    private String new_apk_name;
    private String url;

    /**
     * A shared singleton, so the auth key, encryption flag, account and token set here are what
     * the rest of the app reads after MainActivity starts.
     */
    private UserLogonInfo info = UserLogonInfo.getInstance();

    /**
     * Mirrors the remember-password checkbox. The value is persisted by its listener; this field
     * itself is only written there.
     */
    private boolean isRememberPass = false;
    /**
     * Switches Login from action 1 to action 102. It is set when a third-party code arrives,
     * restored from saved state, and never reset to false in this class, so later password logins
     * from this screen are also sent as bind requests.
     */
    private boolean isBind = false;
    /**
     * Kept as a field so the SDK registration can be undone in the auth callback and again in
     * onDestroy.
     */
    IWWAPI iwwapi = null;

    /**
     * temp_code holds the value a 632 reply returns for binding; im_code holds the third-party
     * authorization code. Both are sent on every Login call, and clearBindAuth empties them before
     * a new third-party attempt.
     */
    private String temp_code = "",im_code = "";
    /**
     * Holds the display label of the chosen provider. Login matches it against the localized
     * provider strings to pick the type, and ShowBindView puts it into the bind prompt.
     */
    private String third_party_login_string = "";
    /**
     * The state value sent with the DingTalk or Feishu authorization request. A callback is
     * accepted only when its state equals this value, and the field is cleared after every
     * callback, so each state can be used once.
     */
    private String third_party_auth_state = "";
    /**
     * Set just before the pre-login request is sent and cleared on every failure reply.
     * onBtnLoginClick and continueLoginRequest return early while it is set, so a double tap
     * cannot send two pre-login requests.
     */
    private boolean isLoginSubmitting = false;
    /**
     * Created during construction on the main thread, so every API reply posted here runs on the
     * UI thread and may touch views directly. The message number identifies which request the
     * reply belongs to.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Reply to Login for a password login (action 1). The server JSON arrives as a
                // string under the "data" key of the message bundle.
                case 1: { //登录结果
                    Bundle login_bd = msg.getData();
                    JSONObject login_jsonObject = JSONObject.fromObject(login_bd.getString("data"));
                    // If the reply cannot be turned into an object, the submitting flag is cleared
                    // so the button works again before the failure toast is shown.
                    if (login_jsonObject == null) {
                        setLoginSubmitting(false);
                        UIHelper.showToast(LoginActivity.this,getString(R.string.login_failed));
                        return;
                    }
                    int login_code = JsonAnalysisUtil.getInt(login_jsonObject,"code");
                    // On code 0, "data" is the session token. loginSuccess1 must run first because
                    // it stores the push and unit settings that MainActivity relies on, and
                    // loginSuccess2 then saves the token and leaves this screen.
                    if (login_code == 0) {
                        loginSuccess1(login_jsonObject);
                        String token = JsonAnalysisUtil.getString(login_jsonObject,"data");
                        loginSuccess2(token);
                    } else if (623 == login_code) {
                        //需要短信验证
                        setLoginSubmitting(false);
                        // Code 623 means an SMS check is needed. The data2 settings are stored
                        // now; the popup hands its token to loginSuccess2 only after the code is
                        // verified.
                        loginSuccess1(login_jsonObject);
                        startSMSAuth();
                    } else {
                        setLoginSubmitting(false);
                        String msg1 = JsonAnalysisUtil.getString(login_jsonObject,"msg");
                        Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // Reply to the pre-login request sent by continueLoginRequest. It carries the
                // server version, the supported language and an encrypted random key that protects
                // the password in the real Login call.
                case 69: { //重新请求登录
                    Bundle bd = msg.getData();
                    JSONObject jsonObject = net.sf.json.JSONObject.fromObject(bd.getString("data"));
                    if (jsonObject == null) {
                        setLoginSubmitting(false);
                        UIHelper.showToast(LoginActivity.this,getString(R.string.login_failed));
                        return;
                    }
                    int code = JsonAnalysisUtil.getInt(jsonObject,"code");

                    if (code == 0) {
                        String edmVersion = JsonAnalysisUtil.getString(jsonObject,"edmVersion");
                        // The version is kept only when present, so an empty value leaves the
                        // earlier one in GlobalData.
                        if (!edmVersion.isEmpty()) {
                            GlobalData.getInstance().setEdmVersion(edmVersion);
                        }
                        String report_notice_time = JsonAnalysisUtil.getString(jsonObject, "report_notice_time");
                        // report_notice_time arrives as text. A non-numeric value is caught and
                        // logged, and the previous notice time is kept.
                        if (report_notice_time != null) {
                            try {
                                int time = Integer.parseInt(report_notice_time);
                                GlobalData.getInstance().setRepoNoticeTime(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        String supportLanguage = JsonAnalysisUtil.getString(jsonObject,"language");
                        // The login stops when the app's language is not in the server's list,
                        // because the server would not be able to answer in it.
                        if (!LanguageUtil.IsContain(supportLanguage)) {
                            setLoginSubmitting(false);
                            UIHelper.showToast(LoginActivity.this, getString(R.string.server_not_support_language));
                            return;
                        }

                        String randomKey = JsonAnalysisUtil.getString(jsonObject,"data");
                        Integer desType = JsonAnalysisUtil.getInt(jsonObject,"data2");

                        // Key "data" is the encrypted random key and "data2" is the password
                        // scheme. An empty key stops the login with the generic failure toast.
                        if (randomKey == null || desType == null || randomKey.isEmpty()) {
                            setLoginSubmitting(false);
                            UIHelper.showToast(LoginActivity.this, getString(R.string.login_failed));
                            return;
                        }

                        String userName = edtUserName.getText().toString().trim();
                        String pwd = getPwd();
                        String md5Pwd = MD5Util.md5(pwd);
                        // For example, with desType 1 the username is the AES key and the plain
                        // password is the content; with any other value the MD5 of the password is
                        // both the key and the content. The decrypted key must match the one the
                        // server holds, because later traffic uses it.
                        String key = desType == 1 ? userName : md5Pwd ;  //判断密码加密类型

                        RenbetoLoger.e("login","userName:" + userName);

                        String realKey = null;
                        String desPwd = "";
                        try {
                            // A decrypt failure is swallowed on purpose so that the null check
                            // below can take over.
                            realKey = AESUtils.decrypt(randomKey,key);   //解密是返回的随机秘钥 -- 后续通讯加密 使用的秘钥key
                        } catch (Exception e) {

                        }

                        if (realKey == null) {
                            // When decryption fails, a 16-character random key is generated and
                            // the login request still goes out with a password encrypted under it.
                            realKey = SignUtil.generateSecureRandomString(16);
                        }

                        // The key is stored before the request is sent, because the encrypted
                        // request path reads it from the shared UserLogonInfo.
                        info.setAuthKey(realKey);

                        String content = desType == 1 ? pwd : md5Pwd;   //密码不使用md5加密，使用普通登录密码加密

                        desPwd = AESUtils.encrypt(content,realKey);    //这里的realKey是指动态获取到的随机秘钥

                        RenbetoLoger.e("login","desType:" + desType);

                        // The request is sent as an auto login. Its reply arrives as message 1, or
                        // as 102 when isBind is set, because Login picks the action from isBind.
                        Login(true,userName,desPwd,getInputUnitNo());

                        // These run after Login has already been called. The unit id and the
                        // encryption flag therefore take effect for whatever the app sends after
                        // this point.
                        if (jsonObject.containsKey("unit_id"))
                            UserLogonInfo.setUnitNo(jsonObject.getString("unit_id"));

                        //解密 加密处理
                        if (jsonObject.containsKey("wd_data")) {
                            // A "wd_data" key in the pre-login reply turns on encrypted traffic.
                            // Without it the auth key is emptied and encryption is turned off.
                            info.setNeedEncrypt(true);
                        } else {
                            info.setNeedEncrypt(false);
                            info.setAuthKey("");
                        }
                    } else {
                        setLoginSubmitting(false);
                        String msgString = jsonObject.getString("msg");
                        Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // Reply to getSysGobleParam, which is requested from onResume, from the privacy
                // checkbox and from the network receiver, so this case can run several times while
                // the screen is open.
                case 70:
                    //解析系统参数
                    JSONObject jsonObject = net.sf.json.JSONObject.fromObject(msg.getData().getString("data"));
                    // A reply that cannot be parsed is ignored, and the screen keeps its current
                    // layout.
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        if (jsonObject.containsKey("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                // The parameters are also cached in preferences, which lets the
                                // offline button rebuild GlobalData without a network.
                                GlobalData.getInstance().FillGlobalParam(data);
                                SharedPreUtil.setSysGobleParam(LoginActivity.this,data.toString());

                                // Only after the parameters are loaded is the GPS switch known, so
                                // the location check starts here.
                                GetGPSInfo();
                            }
                        }

                        // Runs even when "data" is missing, so the unit number, privacy and
                        // third-party views always reflect the current GlobalData.
                        ShowUnitNoView();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Reply to Login with action 102: either a third-party login with a fresh
                // authorization code, or a bind login that carries temp_code after a 632.
                case 102:
                    //第三方登录结果
                    Bundle wecom_bd = msg.getData();
                    JSONObject wecom_jsonObject = JSONObject.fromObject(wecom_bd.getString("data"));
                    if (wecom_jsonObject == null) {
                        setLoginSubmitting(false);
                        UIHelper.showToast(LoginActivity.this,getString(R.string.login_failed));
                        return;
                    }
                    int wecom_code = JsonAnalysisUtil.getInt(wecom_jsonObject,"code");
                    if (wecom_code == 0) {
                        // When present, "data3" is the encrypted session key, and im_code (the
                        // authorization code) is the key used to decrypt it.
                        if (wecom_jsonObject.containsKey("data3")) {
                            String randomKey = JsonAnalysisUtil.getString(wecom_jsonObject,"data3");
                            if (!randomKey.isEmpty()) {
                                String key = im_code;
                                String realKey = null;
                                try {
                                    realKey = AESUtils.decrypt(randomKey,key);   //解密是返回的随机秘钥 -- 后续通讯加密 使用的秘钥key
                                } catch (Exception e) {

                                }

                                // A failed decrypt shows the server's "error" text, but the flow
                                // still goes on and stores the null key below.
                                if (realKey == null) {
                                    String error = JsonAnalysisUtil.getString(wecom_jsonObject,"error");
                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                }

                                RenbetoLoger.e("THIRD_PARTY_LOGIN", "realKey decrypted:" + (realKey != null));

                                info.setAuthKey(realKey);
                            }
                        }

                        // Success follows the same two steps as the password login: the data2
                        // settings first, then the token and MainActivity.
                        loginSuccess1(wecom_jsonObject);
                        String token = JsonAnalysisUtil.getString(wecom_jsonObject,"data");
                        loginSuccess2(token);
                    }else if (632 == wecom_code) {
                        setLoginSubmitting(false);
                        clearBindAuth();
                        temp_code = JsonAnalysisUtil.getString(wecom_jsonObject,"data");
                        ShowBindView();
                    }else {
                        setLoginSubmitting(false);
                        String msg1 = JsonAnalysisUtil.getString(wecom_jsonObject,"msg");
                        Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Stores the server's data2 settings. A "LanPushServer" entry turns on LAN push only when its
     * network field is 0. Without that entry the LAN push settings are blanked and any running CIM
     * push is stopped and destroyed, so a later login without it does not keep the old push
     * server. Always ends by saving the unit number used and marking the privacy agreement as
     * accepted.
     */
    protected void loginSuccess1(JSONObject resultObj) {
        //存储 单据二
        JSONObject data2Obj = resultObj.getJSONObject("data2");
        if (!data2Obj.isNullObject() && data2Obj != null) {
            SharedPreUtil.setData2Name(LoginActivity.this, JsonAnalysisUtil.getString(data2Obj, "name"));//单据二 的别名保存
            if (data2Obj.containsKey("LanPushServer")) {
                //内网推送 协议
                JSONObject cimObj = data2Obj.getJSONObject("LanPushServer");
                String ip = JsonAnalysisUtil.getString(cimObj, "ip");
                String port = JsonAnalysisUtil.getString(cimObj, "port");
                int network = JsonAnalysisUtil.getInt(cimObj, "network");
                // The port arrives as text and must be numeric; a non-numeric value throws
                // NumberFormatException, which the handler does not catch.
                int pt = Integer.parseInt(port);
                GlobalData.getInstance().setUseCIM(network == 0);
                GlobalData.getInstance().setCIMPushIP(ip);
                GlobalData.getInstance().setCIMPushPort(pt);
            } else {
                GlobalData.getInstance().setUseCIM(false);
                GlobalData.getInstance().setCIMPushIP("");
                GlobalData.getInstance().setCIMPushPort(0);
                CIMPushManager.stop(LoginActivity.this);
                CIMPushManager.destroy(LoginActivity.this);
            }
        } else {
            SharedPreUtil.setData2Name(LoginActivity.this, "");
        }

        SettingInfo settingInfo = SettingInfo.getInstance();
        // Saves the unit number that was actually sent. Once it is non-empty, ShowUnitNoView hides
        // the input field on later visits.
        settingInfo.setUnitNo(getInputUnitNo());
        SharedPreUtil.SetSettingInfo(LoginActivity.this, settingInfo);

        GlobalData.getInstance().setAgreePrivacy(true);
    }

    /**
     * Persists the token, device type, username, password and auth key, marked as logged in, and
     * copies them into the shared UserLogonInfo. It then starts MainActivity and finishes this
     * activity, so the login screen is not left on the back stack.
     */
    protected void loginSuccess2(String token) {
        SharedPreUtil.SetLoginInfo(LoginActivity.this, token, GlobalData.getInstance().getDevType(), edtUserName.getText().toString(), getPwd(), info.getAuthKey(), true);
        info.setAccount(edtUserName.getText().toString());
        info.setPassword(getPwd());
        info.setChannelId(GlobalData.getInstance().getPushToken());
        info.setToken(token);
        info.setDevType(GlobalData.getInstance().getDevType());
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Opens the SMS verification popup for the typed username. It cannot be closed by tapping
     * outside, and it is destroyed when dismissed. Only a verified code continues to
     * loginSuccess2.
     */
    protected void startSMSAuth() {
        SmsAuthPopupView popupView = new SmsAuthPopupView(LoginActivity.this);
        popupView.setUserName(edtUserName.getText().toString());
        popupView.setLister(new OnSMSResultListener() {
            @Override
            public void onVerifySuccess(String token) {
                loginSuccess2(token);
            }
        });
        new XPopup.Builder(LoginActivity.this)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .asCustom(popupView).show();
    }

    /**
     * 初始化方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The secure flag is added before setContentView, so the window blocks screenshots from
        // its first frame whenever the safe keyboard is enabled.
        if (GlobalData.getInstance().getIs_enable_safe_keyboard()) {
            //safe keyboard
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.onCreate(savedInstanceState);
        // A launch that is a third-party redirect must not reset the privacy agreement or show the
        // privacy dialog again, because the user already agreed before leaving for the browser.
        boolean isThirdPartyCallback = isThirdPartyCallbackIntent(getIntent());
        if (!isThirdPartyCallback) {
            GlobalData.getInstance().setAgreePrivacy(false);
        }
        // 初始化为上次选择语言
        String strLang = SharedPreUtil.getLanguage(LoginActivity.this);
        // The saved language is applied before setContentView so the layout inflates with the
        // chosen locale.
        LanguageUtil.setAppLanguage(LoginActivity.this, strLang, false);
        setContentView(R.layout.activity_login);

        InitControl();
        initClicks();
        // The saved third-party state must be restored before handleThirdPartyCallbackIntent runs
        // further down. Otherwise a callback that arrives in a recreated activity would find no
        // state and be rejected.
        if (savedInstanceState != null) {
            third_party_login_string = savedInstanceState.getString(STATE_THIRD_PARTY_LOGIN, third_party_login_string);
            third_party_auth_state = savedInstanceState.getString(STATE_THIRD_PARTY_AUTH, third_party_auth_state);
            isBind = savedInstanceState.getBoolean(STATE_IS_BIND, isBind);
            if (isBind && !StringUtils.isEmpty(third_party_login_string)) {
                ShowBindView();
            }
        }
        ActivityManager.getInstance().addActivity(this);
        // 重置重新登录 标记
        ApiUtil.resetReloginFlag();

        boolean isShowToast = getIntent().getBooleanExtra("showToast", false);
        if (isShowToast) {
            UIHelper.showToast(LoginActivity.this, getString(R.string.relogin), 1);
        }

        // At this point InitControl may already have set the agreement to true when no consent
        // checkbox is needed, so the policy dialog appears only when the user really has to
        // decide.
        if (!isThirdPartyCallback && !GlobalData.getInstance().getAgreePrivacy()) {
            showPrivacyPolicy();
        }
        //add network status listener
        //  此广播的作用(网络发生改变的时候会发出广播的出来)
        IntentFilter intentFilter = new IntentFilter();
        // Both location-provider and connectivity changes go to the same receiver. It requests
        // system parameters whenever any network is connected.
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkManagerReceiver = new NetworkManagerReceiver();
        mNetworkManagerReceiver.setHandle(mHandler);
        registerReceiver(mNetworkManagerReceiver, intentFilter);

        // Handles a redirect that launched this activity fresh; onNewIntent handles one that
        // reaches an existing instance.
        handleThirdPartyCallbackIntent(getIntent());

        // When root checking is off, an active accessibility service triggers a warning.
        // Confirming closes the screen and cancelling dismisses the warning.
        if (!GlobalData.getInstance().isCheckRoot()) {
            boolean isHook = HookCheckUtil.isAccessibilityServiceEnabled(LoginActivity.this);
            if (isHook) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.prompt));
                builder.setMessage(getString(R.string.hook_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),null);
                builder.show();
            }
        }

        // The virtual machine check is skipped on UHF devices. On other devices a detected
        // emulator gets the same confirm-to-close dialog.
        if (!GlobalData.getInstance().isUhfDevice()) {
            if (HookCheckUtil.isVirtualMachine()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.prompt));
                builder.setMessage(getString(R.string.virtual_machine));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),null);
                builder.show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before handling, so that clearThirdPartyCallbackIntent removes
        // the callback data from the intent the activity now holds.
        setIntent(intent);
        handleThirdPartyCallbackIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The provider label, the pending state and the bind mode are saved, so a third-party flow
        // survives the activity being killed while the browser is in front.
        super.onSaveInstanceState(outState);
        outState.putString(STATE_THIRD_PARTY_LOGIN, third_party_login_string);
        outState.putString(STATE_THIRD_PARTY_AUTH, third_party_auth_state);
        outState.putBoolean(STATE_IS_BIND, isBind);
    }

    /**
     * Shows the server's privacy page in a WebView inside a dialog, with JavaScript on and every
     * link opened inside the same WebView. Confirm only closes the dialog, while refuse unchecks
     * the consent box, whose listener then sets the agreement to false.
     */
    private void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(getString(R.string.privacy_policy));
        WebView webView = new WebView(LoginActivity.this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(ApiUtil.SERVER_URL + ApiUtil.PRIVACY);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }});
        builder.setView(webView);
        builder.setPositiveButton(getString(R.string.confirmandcontinue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(getString(R.string.refuse), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                agree_privacy_policy.setChecked(false);
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        //更改Dialog的宽高
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The size must be applied after show(), because the window attributes only exist once the
        // dialog is shown. Width is the full screen width and height is 80%; for example, a
        // 2400-pixel-high screen gives 2400 * 8 / 10 = 1920.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels * 8 / 10;
        dialog.getWindow().setAttributes(layoutParams);
    }
    /**
     * Resets the bind code, the authorization code and the pending state, so a new third-party
     * attempt never sends values left over from an earlier one.
     */
    private void clearBindAuth() {
        temp_code = "";
        im_code = "";
        third_party_auth_state = "";
    }
    private boolean checkThirdPartyLoginPrivacy() {
        // Consent counts as given when it was already recorded, when the checkbox is hidden (no
        // consent required for this server) or when the box is ticked.
        boolean agreedPrivacy = GlobalData.getInstance().getAgreePrivacy()
                || agree_privacy_policy.getVisibility() != View.VISIBLE
                || agree_privacy_policy.isChecked();
        if (!agreedPrivacy) {
            Toast.makeText(LoginActivity.this, getString(R.string.please_agree_privacy_policy), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    private boolean isThirdPartyCallbackIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        // The path is not checked here. An unknown path still passes, and it only fails to change
        // the provider label later.
        return THIRD_PARTY_CALLBACK_SCHEME.equalsIgnoreCase(uri.getScheme())
                && THIRD_PARTY_CALLBACK_HOST.equalsIgnoreCase(uri.getHost());
    }
    private Uri buildThirdPartyRedirectUri(String path) {
        return new Uri.Builder()
                .scheme(THIRD_PARTY_CALLBACK_SCHEME)
                .authority(THIRD_PARTY_CALLBACK_HOST)
                .appendPath(path)
                .build();
    }
    /**
     * Builds the DingTalk authorization URL with a code response, the app's own redirect and the
     * given state. corpId is added only when it is configured, so an empty value leaves that
     * parameter out.
     */
    private Uri buildDingTalkAuthUri(String state) {
        Uri.Builder builder = Uri.parse("https://login.dingtalk.com/oauth2/auth")
                .buildUpon()
                .appendQueryParameter("redirect_uri", buildThirdPartyRedirectUri(THIRD_PARTY_CALLBACK_PATH_DINGTALK).toString())
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", GlobalData.getInstance().getDing_app_id())
                .appendQueryParameter("scope", "openid corpid")
                .appendQueryParameter("state", state)
                .appendQueryParameter("prompt", "consent");
        if (!StringUtils.isEmpty(GlobalData.getInstance().getDing_crop_id())) {
            builder.appendQueryParameter("corpId", GlobalData.getInstance().getDing_crop_id());
        }
        return builder.build();
    }
    private Uri buildFeishuAuthUri(String state) {
        return Uri.parse("https://open.feishu.cn/open-apis/authen/v1/index")
                .buildUpon()
                .appendQueryParameter("app_id", GlobalData.getInstance().getFeishu_app_id())
                .appendQueryParameter("redirect_uri", buildThirdPartyRedirectUri(THIRD_PARTY_CALLBACK_PATH_FEISHU).toString())
                .appendQueryParameter("state", state)
                .build();
    }
    /**
     * Privacy is checked first, so no state is recorded when consent is missing. The label and the
     * state are saved before the browser opens, because the redirect comes back later and is
     * checked against them. If no app can handle the URL, a failure toast is shown instead of
     * crashing.
     */
    private void startOAuthLogin(Uri authUri, String loginName) {
        if (!checkThirdPartyLoginPrivacy()) {
            return;
        }
        if (authUri == null) {
            Toast.makeText(LoginActivity.this, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        clearBindAuth();
        third_party_login_string = loginName;
        // The state is read back from the built URI, so exactly what was sent is what gets
        // compared.
        third_party_auth_state = authUri.getQueryParameter("state");
        Intent intent = new Intent(Intent.ACTION_VIEW, authUri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(LoginActivity.this, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Removes the URI from a copy of the current intent. Later reads of getIntent, such as one
     * after a configuration change, then no longer see a callback to process again.
     */
    private void clearThirdPartyCallbackIntent() {
        Intent intent = new Intent(getIntent());
        intent.setData(null);
        setIntent(intent);
    }
    /**
     * Accepts a redirect only when its state matches the stored one; a mismatch, a missing state
     * or no pending state clears the state and shows a failure toast. The code is looked for under
     * "code", then "authCode", then "tmp_auth_code". When none is present, error_description, then
     * error, then the generic failure text is shown. On success the code goes to im_code, bind
     * mode is turned on and a 102 login starts.
     */
    private void handleThirdPartyCallbackIntent(Intent intent) {
        if (!isThirdPartyCallbackIntent(intent)) {
            return;
        }
        Uri uri = intent.getData();
        // Cleared before any checks, so even a rejected callback is handled only once.
        clearThirdPartyCallbackIntent();
        if (uri == null) {
            return;
        }
        String callbackState = uri.getQueryParameter("state");
        if (StringUtils.isEmpty(third_party_auth_state) || StringUtils.isEmpty(callbackState) || !third_party_auth_state.equals(callbackState)) {
            third_party_auth_state = "";
            Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        String authCode = uri.getQueryParameter("code");
        if (StringUtils.isEmpty(authCode)) {
            authCode = uri.getQueryParameter("authCode");
        }
        if (StringUtils.isEmpty(authCode)) {
            authCode = uri.getQueryParameter("tmp_auth_code");
        }
        if (StringUtils.isEmpty(authCode)) {
            third_party_auth_state = "";
            String error = uri.getQueryParameter("error_description");
            if (StringUtils.isEmpty(error)) {
                error = uri.getQueryParameter("error");
            }
            if (StringUtils.isEmpty(error)) {
                error = getString(R.string.login_failed);
            }
            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        im_code = authCode;
        third_party_auth_state = "";
        isBind = true;
        // The provider label is chosen from the redirect path so that Login sends the matching
        // type. For a path other than these two, the label from startOAuthLogin stays.
        if (THIRD_PARTY_CALLBACK_PATH_DINGTALK.equalsIgnoreCase(uri.getLastPathSegment())) {
            third_party_login_string = getString(R.string.dingding);
        } else if (THIRD_PARTY_CALLBACK_PATH_FEISHU.equalsIgnoreCase(uri.getLastPathSegment())) {
            third_party_login_string = getString(R.string.feishu);
        }
        Login(true, "", "", getInputUnitNo());
    }
    /**
     * WeCom uses the SDK rather than a browser. A 10-character random state goes into the request,
     * and the response must echo it back. Error code 1 is the user cancelling and does nothing;
     * code 0 with a matching state stores the code, turns on bind mode, unregisters the SDK and
     * sends a 102 login.
     */
    private void doWeComLogin() {
        // Bind values are cleared even when the privacy check then stops the login, unlike the
        // browser providers, which check consent first.
        clearBindAuth();
        if (!checkThirdPartyLoginPrivacy()) {
            return;
        }
        String state = SignUtil.generateSecureRandomString(10);
        iwwapi = WWAPIFactory.createWWAPI(this);
        WWAuthMessage.Req wwAuthMessageReq = new WWAuthMessage.Req();
        wwAuthMessageReq.sch = GlobalData.getInstance().getWecom_Schema();
        iwwapi.registerApp(wwAuthMessageReq.sch);

        wwAuthMessageReq.appId = GlobalData.getInstance().getWecom_App_id();
        wwAuthMessageReq.agentId = GlobalData.getInstance().getWecom_Agent_id();
        wwAuthMessageReq.state = state;  //自行控制登录发起动态生成的 state
        iwwapi.sendMessage(wwAuthMessageReq, new IWWAPIEventHandler() {
            @Override
            public void handleResp(BaseMessage resp) {
                if (resp instanceof WWAuthMessage.Resp) {
                    WWAuthMessage.Resp authResp = (WWAuthMessage.Resp) resp;
                    if(authResp.errCode == 1) {  //用户取消授权
                        //do nothing
                    }else if(authResp.errCode == 0 && !state.equals(authResp.state)) {
                        Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                    }else if(authResp.errCode == 0) {
                        //发送请求获取code码
                        im_code = authResp.code;
                        third_party_login_string = getString(R.string.wecom);
                        isBind = true;
                        iwwapi.unregisterApp();
                        Login(true,"","",getInputUnitNo());
                    } else {
                        //其他出错的情况
                        if (!StringUtils.isEmpty(authResp.errMsg)) {
                            Toast.makeText(LoginActivity.this, "登录失败：" + authResp.errMsg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            }
        });
    }
    private void doDingLogin() {
        startOAuthLogin(buildDingTalkAuthUri(SignUtil.generateSecureRandomString(10)), getString(R.string.dingding));
    }

    private void doFeishuLogin() {
        startOAuthLogin(buildFeishuAuthUri(SignUtil.generateSecureRandomString(10)), getString(R.string.feishu));
    }
    /**
     * In safe keyboard mode the field's text is not the password; the password comes from
     * NativeHelper under the field's id, with the current time as a formatted string. Otherwise
     * the visible text is used with spaces trimmed at both ends.
     */
    private String getPwd() {
        if (GlobalData.getInstance().getIs_enable_safe_keyboard()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = format.format(new Date(System.currentTimeMillis()));
            return NativeHelper.getDecryptKey(String.valueOf(edtPassWord.getId()), date);
        } else
            return edtPassWord.getText().toString().trim();
    }

    /**
     * In safe keyboard mode the native store is cleared and refilled under the field's id as well
     * as the text being set. This keeps getPwd returning the remembered password.
     */
    private void setPwd(String pwd) {
        if (GlobalData.getInstance().getIs_enable_safe_keyboard()) {
            //set pwd
            edtPassWord.setText(pwd);
            NativeHelper.clearKey(String.valueOf(edtPassWord.getId()));
            NativeHelper.addKey(String.valueOf(edtPassWord.getId()), pwd);

        } else
            edtPassWord.setText(pwd);
    }

    /**
     * 获取控件
     */
    private void InitControl() {
        btnLogin = findViewById(R.id.loginButton);
        loginProgressTextView = findViewById(R.id.loginTextView);
        tv_login = findViewById(R.id.tv_login);
        tv_windaedm = findViewById(R.id.tv_windaedm);
        imgLoginIcon = findViewById(R.id.imgLoginIcon);
        tv_third_party_bind = findViewById(R.id.tv_third_party_bind);
        progressingView = findViewById(R.id.progressBar);
        // The progress bar and progress text start hidden and empty.
        progressingView.setVisibility(View.GONE);
        loginProgressTextView.setText("");

        edtUserName = findViewById(R.id.edtUserName);
        edtPassWord = findViewById(R.id.edtPassWord);
        cb_remember_pass = findViewById(R.id.cb_remember_pass);
        iv_setting = findViewById(R.id.iv_setting);
        iv_off_line = findViewById(R.id.iv_off_line);

        edtUserName.setTextColor(Color.BLACK);
        edtPassWord.setTextColor(Color.BLACK);

        btnLogin.setText(getString(R.string.login));

        UserLogonInfo info = UserLogonInfo.getInstance();

        // A true value from getLoginIn means credentials were saved by an earlier login. Only then
        // are the username and, when remember-password is on, the password filled in.
        boolean isLogonOut = SharedPreUtil.getLoginIn(this);

        SharedPreUtil.syncLogonInfo(LoginActivity.this, info);

        if (isLogonOut) {
            edtUserName.setText(info.getAccount());
            if (SharedPreUtil.IsRememberPass(LoginActivity.this)) {
                setPwd(info.getPassword());
            }
            // The checkbox state is set before its listener is attached, so filling it in does not
            // write the preference back.
            cb_remember_pass.setChecked(SharedPreUtil.IsRememberPass(LoginActivity.this));
        }
        cb_remember_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRememberPass = isChecked;
                SharedPreUtil.SetIsRememberPass(LoginActivity.this, isRememberPass);
            }
        });

        agree_privacy_policy = findViewById(R.id.agree_privacy_policy);
        // The listener is attached before the box is ticked below, so a recorded agreement
        // immediately starts push setup and a system-parameter request.
        agree_privacy_policy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalData.getInstance().setAgreePrivacy(isChecked);
                if (isChecked) {
                    PushUtils.initPush(LoginActivity.this);
                    ApiHelper.getSysGobleParam(mHandler, 70);
                }
            }
        });
        tv_privacy_policy = findViewById(R.id.tv_privacy_policy);
        if (GlobalData.getInstance().getAgreePrivacy()) {
            agree_privacy_policy.setChecked(true);
        }
        //企业编号 控制
        rl_unit_no = findViewById(R.id.rlUnitNo);
        edtUnitNo = findViewById(R.id.edtUnitNo);

        String unitNo = edtUnitNo.getText().toString();
        // An empty unit field is given the value "demo". ShowUnitNoView only fills the field from
        // settings when it is still empty, so this default normally stays.
        if (unitNo.isEmpty())
            edtUnitNo.setText("demo");
        //第三方登录
        ll_third_party = findViewById(R.id.ll_third_party);
        ll_third_party_login = findViewById(R.id.ll_third_party_login);
        iv_wechat_work = findViewById(R.id.iv_wechat_work);
        iv_dingtalk = findViewById(R.id.iv_dingtalk);
        iv_feishu = findViewById(R.id.iv_feishu);

        ShowUnitNoView();
    }

    /**
     * Re-applies every layout choice that depends on GlobalData and the saved settings. It runs on
     * create, on every resume and after each system-parameter reply, so each branch must be safe
     * to repeat.
     */
    private void ShowUnitNoView() {
        SettingInfo settingInfo = new SettingInfo();
        SharedPreUtil.GetSettingInfo(LoginActivity.this, settingInfo);

        boolean isPrivate =
                GlobalData.getInstance().isRentMode();
        // The unit field appears only in rent mode before any unit number has been saved; once a
        // login saves one, the field stays hidden and getInputUnitNo reads the saved value.
        if (isPrivate && settingInfo.getUnitNo().isEmpty()) {
            rl_unit_no.setVisibility(View.VISIBLE);
            if (edtUnitNo.getText().toString().isEmpty()) {
                edtUnitNo.setText(settingInfo.getUnitNo());
            }
        } else {
            rl_unit_no.setVisibility(View.GONE);
        }

        String privacyUrl = ApiUtil.SERVER_URL + ApiUtil.PRIVACY;
        String str_text = "<a href=\"" + privacyUrl + "\">" + getString(R.string.privacy_policy) + "</a>";
        tv_privacy_policy.setText(Html.fromHtml(str_text));
        String demoUrl = ApiUtil.SERVER_URL;
        // Only the host checked here requires explicit consent. Every other server hides the
        // checkbox and link, records consent and starts push right away.
        if (demoUrl.contains("//saas.vendor.example")) {
            //需要用户主动
            agree_privacy_policy.setVisibility(View.VISIBLE);
            tv_privacy_policy.setVisibility(View.VISIBLE);
        } else {
            agree_privacy_policy.setVisibility(View.GONE);
            tv_privacy_policy.setVisibility(View.GONE);
            GlobalData.getInstance().setAgreePrivacy(true);
            PushUtils.initPush(LoginActivity.this);
        }

        // The keyboard is created once, because safeKeyboard is non-null after the first pass. If
        // the setting is later turned off while a keyboard exists, the activity restarts itself
        // without animation so it comes back without the keyboard and the secure window flag.
        if (GlobalData.getInstance().getIs_enable_safe_keyboard()) {
            //show or hide 小键盘
            if (safeKeyboard == null) {
                editList.add(edtPassWord);
                LinearLayout linearLayout = findViewById(R.id.keyboardViewPlace);
                linearLayout.setVisibility(View.GONE);
                safeKeyboard = new SafeKeyboard(LoginActivity.this, linearLayout, editList, true, true, true);
            }
        } else {
            if (safeKeyboard != null) {
                overridePendingTransition(0, 0);
                Intent mintent = new Intent(LoginActivity.this, LoginActivity.class);
                startActivity(mintent);
                finish();
            }
        }
        Boolean isOpenRemmber = GlobalData.getInstance().getIs_remember_password();
        cb_remember_pass.setVisibility(isOpenRemmber ? View.VISIBLE : View.GONE);
        // When the server turns remember-password off, the stored preference is also switched off,
        // so InitControl will not fill in the password next time.
        if (!isOpenRemmber)
            SharedPreUtil.SetIsRememberPass(LoginActivity.this, false);
        String app_login_page_sys_name = GlobalData.getInstance().getApp_login_page_sys_name();
        // An empty system name from the server falls back to the app name.
        if (app_login_page_sys_name.isEmpty())
            app_login_page_sys_name = getString(R.string.app_name);
        tv_windaedm.setText(app_login_page_sys_name);

        //第三方登录配置
        ll_third_party.setVisibility(GlobalData.getInstance().getIs_enable_im_auth_login() ? View.VISIBLE : View.GONE);
        ll_third_party_login.setVisibility(GlobalData.getInstance().getIs_enable_im_auth_login() ? View.VISIBLE : View.GONE);
        // The count sets the gravity below: one visible icon is centred horizontally, and two or
        // three are centred on both axes.
        int showThirdPartyCount = 0;
        if (GlobalData.getInstance().getIs_enable_WeCom_login()) {
            showThirdPartyCount++;
        }
        if (GlobalData.getInstance().getIs_enable_Ding_login()) {
            showThirdPartyCount++;
        }
        if (GlobalData.getInstance().getIs_enable_Feishu_login()) {
            showThirdPartyCount++;
        }
        iv_wechat_work.setVisibility(GlobalData.getInstance().getIs_enable_WeCom_login() ? View.VISIBLE : View.GONE);
        iv_dingtalk.setVisibility(GlobalData.getInstance().getIs_enable_Ding_login() ? View.VISIBLE : View.GONE);
        iv_feishu.setVisibility(GlobalData.getInstance().getIs_enable_Feishu_login() ? View.VISIBLE : View.GONE);
        updateThirdPartyIconSpacing(GlobalData.getInstance().getIs_enable_WeCom_login(),
                GlobalData.getInstance().getIs_enable_Ding_login(),
                GlobalData.getInstance().getIs_enable_Feishu_login());
        if (showThirdPartyCount == 1) {
            ll_third_party_login.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            ll_third_party_login.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Each icon gets a 24dp gap only when a visible icon follows it. For example, with WeCom and
     * Feishu on and DingTalk off, WeCom gets 24, DingTalk gets 0 (it is hidden anyway) and Feishu
     * gets 0.
     */
    private void updateThirdPartyIconSpacing(boolean weComEnabled, boolean dingEnabled, boolean feishuEnabled) {
        setThirdPartyIconMarginEnd(iv_wechat_work, weComEnabled && (dingEnabled || feishuEnabled) ? 24 : 0);
        setThirdPartyIconMarginEnd(iv_dingtalk, dingEnabled && feishuEnabled ? 24 : 0);
        setThirdPartyIconMarginEnd(iv_feishu, 0);
    }

    private void setThirdPartyIconMarginEnd(ImageView imageView, int marginEndDp) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Converts dp to pixels and rounds to the nearest pixel. For example, 24dp at density 3.0
        // is 72 + 0.5 = 72.5, which truncates to 72.
        params.setMarginEnd((int) (marginEndDp * getResources().getDisplayMetrics().density + 0.5f));
        imageView.setLayoutParams(params);
    }

    /**
     * Used after a 632 reply or when bind mode is restored. It hides the branding, consent,
     * offline and settings controls and asks the user to log in with an existing account to link
     * the named provider. It does nothing unless isBind is set.
     */
    private void ShowBindView() {
        if (isBind) {
            cb_remember_pass.setVisibility(View.GONE);
            agree_privacy_policy.setVisibility(View.GONE);
            tv_privacy_policy.setVisibility(View.GONE);
            ll_third_party.setVisibility(View.GONE);
            imgLoginIcon.setVisibility(View.GONE);
            tv_windaedm.setVisibility(View.GONE);
            tv_third_party_bind.setVisibility(View.VISIBLE);
            iv_off_line.setVisibility(View.GONE);
            iv_setting.setVisibility(View.GONE);
            tv_login.setText(getString(R.string.please_login_bind));
            tv_third_party_bind.setText(getString(R.string.bind_login_pre) + third_party_login_string + getString(R.string.bind_login_back));
        }
    }

    /**
     * 获取GPS信息
     */
    private void GetGPSInfo() {
        // The whole location step is skipped when the server turns GPS off, leaving gpsstate
        // unchanged and the login coordinates at 0,0.
        if (!GlobalData.getInstance().getIs_enable_gps())
            return;
        if (!GPSUtils.isGpsEnabled(this)) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled by tapping outside. Confirm opens the system GPS
            // settings and sets gpsstate to 1, and a later system-parameter reply runs this check
            // again.
            build.setTitle(getString(R.string.prompt)).setMessage(getString(R.string.enable_gps)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GPSUtils.openGpsSettings(LoginActivity.this);
                    gpsstate = 1;
                }
            }).setNegativeButton(getString(R.string.cancel), null).setCancelable(false);
            build.create();
            build.show();
        } else {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.location_title), getString(R.string.location_login));
                // Request code 113 is the one onRequestPermissionsResult looks for to retry this
                // method after the user answers.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 113);
                gpsstate = 2;
            } else {
                DialogUtil.dismissPermissDialog(permissPopup);
                gpsinfo = GPSUtils.getInstance().getGPSInfo(this, false);
                gpsstate = 4;
            }
        }
    }
    /**
     * Sends the actual login. isAutoLogin, the username and the encrypted password are passed as
     * given, and the push token fills both token arguments. Coordinates are sent only when a fix
     * was taken. The action is 102 in bind mode, otherwise 1, and the reply is routed to that
     * handler case.
     */
    protected void Login(boolean isAutoLogin, String username,String pwd, String unitNo) {
        BaseTools.hideSoftInputFromWindow(LoginActivity.this);

        String appVersionName = "3.21";

        String pushToken = GlobalData.getInstance().getPushToken();
        // The push token may not be in memory yet, so the stored one is used and copied back into
        // GlobalData for later calls.
        if (pushToken == null || pushToken.isEmpty()) {
            pushToken = SharedPreUtil.getPushToken(LoginActivity.this);
            GlobalData.getInstance().setPushToken(pushToken);
        }
        double lon =0,lat = 0;
        if ((gpsstate == 4) && (gpsinfo != null)) {
            lon = gpsinfo.getLongitude();
            lat = gpsinfo.getLatitude();
        }
        int action = isBind ? 102 : 1;
        String type = "";
        // Matches against the localized provider labels, so third_party_login_string must come
        // from the same string resources, or no type is sent.
        if (third_party_login_string.equalsIgnoreCase(getString(R.string.wecom))) {
           type = GlobalData.getInstance().getQiye_type();
        } else if (third_party_login_string.equalsIgnoreCase(getString(R.string.dingding))) {
            type = GlobalData.getInstance().getDd_type();
        } else if (third_party_login_string.equalsIgnoreCase(getString(R.string.feishu))) {
            type = GlobalData.getInstance().getFeishu_type();
        }
        ApiHelper.Login(LoginActivity.this,
                mHandler,
                isAutoLogin,
                username,
                pwd,
                pushToken,
                pushToken,
                LanguageUtil.getAppLanguage(),
                unitNo,
                appVersionName,
                lon,
                lat,
                temp_code,
                im_code,
                type,
                action);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press exits the whole app through ActivityManager rather than returning to
        // an earlier screen; repeat events fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            ActivityManager.getInstance().exit();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    protected void onDestroy() {
        super.onDestroy();
        // Undoes the WeCom SDK registration in case the auth response never arrived, then removes
        // the receiver registered in onCreate.
        if (iwwapi != null) {
            iwwapi.unregisterApp();
        }
        if (mNetworkManagerReceiver != null) {
            unregisterReceiver(mNetworkManagerReceiver);
        }
        ActivityManager.getInstance().delActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShowUnitNoView();
        // System parameters are requested again on every resume, so changes made in the settings
        // screen or in system settings are picked up when the user returns.
        ApiHelper.getSysGobleParam(mHandler, 70);

        // When root checking is off, an overlay permission in use triggers the same
        // confirm-to-close warning as the accessibility check.
        if (!GlobalData.getInstance().isCheckRoot()) {
            boolean isOverTop = HookCheckUtil.isOverlayEnabled(this);
            if (isOverTop) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.prompt));
                builder.setMessage(getString(R.string.hook_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),null);
                builder.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Toast.makeText(getApplicationContext(), getString(R.string.app_name) + getString(R.string.in_backend), Toast.LENGTH_SHORT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission dialog is closed first, even when the request was interrupted and
        // grantResults is empty.
        DialogUtil.dismissPermissDialog(permissPopup);
        if (grantResults.length == 0)
            return;
        if (requestCode == 113) {
            // Granting re-runs GetGPSInfo, which now takes the granted branch and reads the
            // location; refusing only shows a toast, so the login carries no coordinates.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GetGPSInfo();
            } else {
                UIHelper.showToast(LoginActivity.this, getString(R.string.location_permission));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initClicks() {
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
            }
        });
        iv_off_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline screens need system parameters without a network, so the copy cached
                // by the last system-parameter reply is loaded into GlobalData first.
                String strParam = SharedPreUtil.getSysGobleParam(LoginActivity.this);
                if (!StringUtils.isEmpty(strParam)) {
                    GlobalData.getInstance().FillGlobalParam(JSONObject.fromObject(strParam));
                }
                new XPopup.Builder(LoginActivity.this).asCustom(new OfflineSelectPopup(LoginActivity.this,new OfflineSelectInterface() {
                    @Override
                    public void selectedType(String selectedType) {
                        Intent intent = new Intent();
                        // Three popup labels each open their own offline activity, and any other
                        // label opens OffLinePatrolActivity. The labels must match the text
                        // OfflineSelectPopup passes back exactly.
                        if (selectedType.equals("盘点")) {
                            intent.setClass(LoginActivity.this, OfflineDeviceInventoryActivity.class);
                        } else if (selectedType.equals("点检")) {
                            intent.setClass(LoginActivity.this, OffLinePatrolSpotCheckActivity.class);
                        } else if (selectedType.equals("保养")) {
                            intent.setClass(LoginActivity.this, OffLineMaintainTaskActivity.class);
                        } else {
                            intent.setClass(LoginActivity.this, OffLinePatrolActivity.class);
                        }
                        // The isLogin extra is false, telling the offline activities they were
                        // opened from the login screen without a session.
                        intent.putExtra("isLogin",false);
                        startActivity(intent);
                    }
                })).show();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always passes true, but onBtnLoginClick does not use the argument.
                onBtnLoginClick(true);
            }
        });
        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
        iv_wechat_work.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doWeComLogin();
            }
        });
        iv_dingtalk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doDingLogin();
            }
        });
        iv_feishu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doFeishuLogin();
            }
        });
    }

    private void testBase64() {
        String text = "Sample_001111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
        try {
            byte[] byteData = text.getBytes("UTF-8");

            String des = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                des = Base64.getEncoder().encodeToString(byteData);
            }

            byte[] after = new byte[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                after = Base64.getDecoder().decode(des);
            }

            String decodedText = new String(after, "UTF-8");

            Base64Encode base64 = new Base64Encode();
            String des1 = base64.encode(byteData);

            Base64Decode decode = new Base64Decode();
            after = decode.decodeBuffer(des1);

            String decodedText1 = new String(after, "UTF-8");
        } catch (Throwable ignore) {

            ignore.printStackTrace();
        }
    }

    /**
     * Reads the typed unit number only while the field is visible, and otherwise the number saved
     * in the SettingInfo singleton, so a hidden field's text is never sent.
     */
    private String getInputUnitNo() {
        String unitNo = "";
        boolean isPrivate = rl_unit_no.getVisibility() == View.VISIBLE;
        if (isPrivate)
            unitNo = edtUnitNo.getText().toString().trim();
        else {
            unitNo = SettingInfo.getInstance().getUnitNo();
        }
        return unitNo;
    }

    private void DoSMSAuth() {
        new XPopup.Builder(LoginActivity.this)
                .asInputConfirm(getString(R.string.sms_auth_title), "","",new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {

                    }
                }).show();
    }

    /**
     * 检查版本更新
     */
    private Boolean checkedUpdate(String curVersion, String newVersion) {
        // Store builds skip the check and report true at once. Otherwise the request goes out with
        // message 60 and false is returned, because the result only arrives later through the
        // handler.
        if (ApiUtil.isAppStore) {
            return true;
        }

        ApiHelper.getAppInfo(mHandler, GlobalData.getInstance().getAppVersionName(), 60);

        return false;
    }

    /**
     * On API 26 and above, installing a downloaded package needs the unknown-sources permission.
     * Without it the user is sent to that settings screen with request code 108; with it, or on
     * older versions, the update goes straight to confirmUpdate.
     */
    @SuppressLint("NewApi")
    private void checkAndInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //兼容Android 8.0
            // 让这个APP具备安装未知来源APP的权限
            //  如果应用不能请求安装APK，则先请求getpackagemanager.canrequestpackinstallments ()，然后将用户发送到“安装未知应用程序”系统设置屏幕。在该屏障中，
            //用户可以允许从您的应用程序安装APK
            boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (hasInstallPermission) {
                //安装应用的逻辑(写自己的就可以)
                confirmUpdate();
            } else {
                //请求安装应用
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 108);
            }
        } else {
            confirmUpdate();
        }
    }

    /**
     * Needs both storage permissions. With them, the old package file is deleted and the new one
     * is downloaded from url, with any download error posted to the handler as message 6 carrying
     * the text in obj. Without them, request code 106 asks for both.
     */
    private void confirmUpdate() {
        // 进入更新流程
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // 删除老版本的APK , 防止安装的是老版本
            String file_path = FileUtil.getPrivatePath() + "/" + old_apk_name + ".apk";
            FileUtil.deleteFile(file_path);
            BaseTools.downloadAPKUseOkhttp(this, new BaseTools.openApkFailedResult() {
                @Override
                public void setErrorMsg(final String message) {
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }, url, new_apk_name + ".apk");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 106);
        }
    }

    /**
     * 处理升级结果
     *
     * @param jsonVersion
     */
    private void doUpdate(net.sf.json.JSONObject jsonVersion) {
        // Every path that does not show the update dialog and does not finish the activity ends in
        // continueLoginRequest, so the update check sits in front of the pre-login request.
        boolean isNewest = false;
        if (jsonVersion != null) {
            int code = jsonVersion.getInt("code");
            if (code == 0) {
                net.sf.json.JSONObject result = jsonVersion.getJSONObject("data");
                if (result != null) {
                    // 版本编号
                    String small = JsonAnalysisUtil.getString(result,"small");
                    // 版本名称
                    String big = JsonAnalysisUtil.getString(result,"big");
                    String name = JsonAnalysisUtil.getString(result, "name");

                    url = JsonAnalysisUtil.getString(result,"url");
                    // A url without "http" is treated as relative and prefixed with the server
                    // address.
                    if (!url.contains("http")) {
                        url = ApiUtil.getServerUrl() + url;
                    }

                    String verName = BaseTools.getVerName(this);
                    RenbetoLoger.e("GET_APP_INFO", "small:" + small + ", big:" + big + ", url:" + url + ", verName:" + verName);

                    try {
                        // The version is rebuilt as big.small and compared as a float with the
                        // installed version name; for example, big "3" and small "22" give 3.22,
                        // which is greater than an installed 3.21, so the update branch is taken.
                        // A value that does not parse counts as up to date.
                        float newNumber = Float.parseFloat(big + "." + small);
                        float oldNumber = Float.parseFloat(verName);

                        new_apk_name = name + String.valueOf(newNumber);
                        old_apk_name = name + String.valueOf(oldNumber);

                        if (newNumber > oldNumber) {

                            int isMustUpdate = result.getInt("is_must_update");

                            // For an optional update, a stored state above 0 limits the prompt
                            // with DateUtil.checkTime against the last refusal, passing the state
                            // capped at 3; when that returns false, the login goes on without
                            // asking. A state of -1 (do not ask again) records the time and
                            // continues. A state of 0, or a checkTime that returns true, shows the
                            // dialog.
                            if (isMustUpdate == 0) {
                                int state = SharedPreUtil.getUpdateState(this, String.valueOf(newNumber));

                                if (state > 0) {
                                    if (!DateUtil.checkTime(SharedPreUtil.getLastRefuseTime(this, String.valueOf(newNumber)), (state > 3) ? 3 : state)) {
                                        continueLoginRequest();
                                        return;
                                    }
                                } else if (state == -1) {
                                    SharedPreUtil.setLastRefuseTime(this, String.valueOf(newNumber));
                                    continueLoginRequest();
                                    return;
                                }
                            }

                            // 删除老版本的APK , 防止安装的是老版本
                            String file_path = FileUtil.getPrivatePath() + "/" + name + ".apk";
                            FileUtil.deleteFile(file_path);

                            // The dialog cannot be dismissed by tapping outside or by back. For a
                            // mandatory update, cancel records the refusal and closes the screen.
                            // For an optional one, cancel sets state 1 and continues, and "do not
                            // ask again" sets state -1 and continues. Confirm starts the install
                            // permission check.
                            CheckUpdateConfirmPopupView updateConfirmPopupView = new CheckUpdateConfirmPopupView(this);
                            ((CheckUpdateConfirmPopupView) new XPopup.Builder(this)
                                    .dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .asCustom(updateConfirmPopupView))
                                    .asConfirm(getString(R.string.new_version_exist),
                                            getString(R.string.new_version) + big + "." + small + ", " + getString(R.string.current_version) + ":" + verName + "\n" + getString(R.string.download_now),
                                            isMustUpdate == 1 ? getString(R.string.cancel) : getString(R.string.not_update),
                                            getString(R.string.confirm), getString(R.string.no_tip_again),
                                            new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    checkAndInstall();
                                                }
                                            }, new OnCancelListener() {
                                                @Override
                                                public void onCancel() {
                                                    if (isMustUpdate == 1) {
                                                        SharedPreUtil.setLastRefuseTime(LoginActivity.this, String.valueOf(newNumber));
                                                        finish();
                                                    } else {
                                                        SharedPreUtil.setUpdateState(LoginActivity.this, String.valueOf(newNumber), 1);
                                                        SharedPreUtil.setLastRefuseTime(LoginActivity.this, String.valueOf(newNumber));
                                                        continueLoginRequest();
                                                    }
                                                }
                                            }, new OnNotipListener() {
                                                @Override
                                                public void onNotip() {
                                                    SharedPreUtil.setUpdateState(LoginActivity.this, String.valueOf(newNumber), -1);
                                                    SharedPreUtil.setLastRefuseTime(LoginActivity.this, String.valueOf(newNumber));
                                                    continueLoginRequest();
                                                }
                                            }, isMustUpdate == 1).show();
                        } else {
                            // 已经是最新版本
                            isNewest = true;
                        }
                    } catch (NumberFormatException e) {
                        isNewest = true;
                    }
                } else {
                    isNewest = true;
                }
            } else if (code == 163) {
                UIHelper.showToast(LoginActivity.this, getString(R.string.cannot_logon), 1);
                finish();
            } else {
                // 已经是最新版本
                isNewest = true;
            }
        }

        if (isNewest) {
            continueLoginRequest();
        }
    }

    /**
     * Checks are ordered: an in-flight request, then consent (only when it is not yet recorded and
     * the box is shown), then the unit number in rent mode, then a non-empty username, then a
     * non-empty password. The first failing check shows its toast and stops.
     */
    private void onBtnLoginClick(Boolean checkVerify) {
        if (isLoginSubmitting) {
            return;
        }
        boolean getAgree = GlobalData.getInstance().getAgreePrivacy();
        if (!getAgree) {
            boolean isShowAgree = agree_privacy_policy.getVisibility() == View.VISIBLE;
            if (isShowAgree) {
                boolean isChecked = agree_privacy_policy.isChecked();
                if (!isChecked) {
                    Toast.makeText(LoginActivity.this, getString(R.string.please_agree_privacy_policy), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        boolean isPrivate = GlobalData.getInstance().isRentMode();
        if (isPrivate && getInputUnitNo().isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.enterprise_no_cantnot_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edtUserName.getText().toString().trim().isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.user_name_cantnot_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (getPwd().isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.password_cantnot_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        continueLoginRequest();
    }

    /**
     * The button is disabled while a request is out, giving the same protection as the flag for
     * taps that reach the view.
     */
    private void setLoginSubmitting(boolean submitting) {
        isLoginSubmitting = submitting;
        if (btnLogin != null) {
            btnLogin.setEnabled(!submitting);
        }
    }

    /**
     * Sends the pre-login request whose reply, message 69, carries the key used to encrypt the
     * password. The unit number is sent only in rent mode and is empty otherwise. The submitting
     * flag is set just before sending and cleared only by a failure reply.
     */
    void continueLoginRequest() {
        if (isLoginSubmitting) {
            return;
        }
        //  读取企业编号
        String unitNo = "";
        boolean isPrivate = GlobalData.getInstance().isRentMode();
        if (isPrivate) {
            unitNo = getInputUnitNo();
            if (unitNo.isEmpty()) {
                Toast.makeText(LoginActivity.this, getString(R.string.enterprise_no_cantnot_be_null), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String pushToken = GlobalData.getInstance().getPushToken();
        if (pushToken == null || pushToken.isEmpty()) {
            pushToken = SharedPreUtil.getPushToken(LoginActivity.this);
            GlobalData.getInstance().setPushToken(pushToken);
        }
        setLoginSubmitting(true);
        // The fixed version "3.21" matches the one Login sends, so both requests report the same
        // client version.
        ApiHelper.LoginRequest(mHandler, edtUserName.getText().toString(), unitNo, "3.21", pushToken, 69);
    }

    /**
     * Holds its own handler, set through setHandle, which onCreate points at the activity's
     * mHandler, so replies still reach the same switch.
     */
    class NetworkManagerReceiver extends BroadcastReceiver {
        private Handler mHandler = null;
        private String TAG = "NetworkManagerReceiver";

        public void setHandle(Handler handle) {
            mHandler = handle;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            RenbetoLoger.i(TAG, "网络状态发生变化");
            boolean networkStatus = false;
            // Only API 21 and above are handled; below that a broadcast is logged and ignored.
            // Networks are scanned until any one reports connected, and only then are system
            // parameters requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RenbetoLoger.i(TAG, "API level 大于23");
                ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] networks = connectMgr.getAllNetworks();
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo networkInfo = connectMgr.getNetworkInfo(networks[i]);
                    //获取每个网络连接的信息
                    if (networkInfo != null) {
                        if (networkInfo.isConnected()) {
                            //判断手机是否有网络连接
                            networkStatus = true;
                        }
                    }
                }
                if (networkStatus) {
                    RenbetoLoger.i(TAG, "有网络连接");
                    ApiHelper.getSysGobleParam(mHandler, 70);
                } else {
                    RenbetoLoger.i(TAG, "没有网络");
                }
            }
        }

    }
}

/*
 * Splash screen that decides where the app goes after launch. onCreate restores the server URL and
 * cached global parameters, asks for fresh ones, starts token verification through login(), and
 * starts a one-second Timer whose ticks are posted to the main-thread handler. Network replies
 * reach the same handler under message codes 5 (token verification), 60 (app version info), 70
 * (global parameters) and 6 (download error). Each tick moves to MainActivity once a stored login
 * was verified, or to LoginActivity after max_timer ticks, and does nothing while an update prompt
 * is pending. The update path runs checkedUpdate, then checkAndInstall and confirmUpdate, with the
 * install-settings result and permission results feeding back into it.
 */
package cn.valdafen.edm2.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.GPSInfo;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.frame.SettingInfo;
import cn.valdafen.edm2.listener.OnNotipListener;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.DateUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.FileUtil;
import cn.valdafen.edm2.utils.GPSUtils;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.StatusBarUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.language.LanguageUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.utils.push.PushUtils;
import cn.valdafen.edm2.view.CheckUpdateConfirmPopupView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.umeng.message.UmengNotifyClickActivity;
import com.renbeto.infrared.www.ScanInitHandler;
import com.renbeto.uhf.www.UhfConstants;
import com.renbeto.uhf.www.UhfInstance;
import com.renbeto.uhf.www.UhfSharedUtil;

import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONObject;

/**
 * Extends UmengNotifyClickActivity so that push notification intents arrive in onMessage.
 */
public class Welcome extends UmengNotifyClickActivity {
    /**
     * Location read in GetGPSInfo; it is sent with token verification only when gpsstate is 4.
     */
    private GPSInfo gpsinfo = null;
    private AlertDialog permissPopup = null;
    /**
     * 0 at start, 1 after the user chose to open GPS settings, 2 while the location permission is
     * being requested, 4 once a location was read; any value but 4 sends 0,0 as coordinates.
     */
    private int gpsstate = 0;
    /**
     * Stored login flag loaded in CheckLogonInfo; a tick goes to MainActivity only when this is
     * true and _LogonState is 1.
     */
    boolean isLoginIn = false;
    /**
     * 0 while verification is pending, 1 when the reply code is 0 and its language is supported, 2
     * when the reply is null or has a non-zero code.
     */
    int _LogonState = 0;
    /**
     * Set when the update dialog is shown; while it is true every tick returns early, so neither
     * redirect can happen behind the dialog.
     */
    boolean isNeedUpdate = false;
    /**
     * Built as the reply's name plus the version float, e.g. name "edm" with version 2.5 gives
     * "edm2.5", and used as the APK file names for download and deletion.
     */
    private String new_apk_name, old_apk_name;
    /**
     * Download URL from the last version reply; while it is null checkAndInstall fetches the
     * version info again instead of downloading.
     */
    private String url;
    /**
     * Intent extra key for an NFC tag id.
     */
    public static String NFC_TAG_ID = "NFC_TAG_ID";

    /**
     * Ticks before the fallback to LoginActivity; the first tick runs at once with count 1, so
     * with 4 the redirect happens on count 5, about four seconds in, and GetGPSInfo raises it to
     * 12.
     */
    private int max_timer = 4;
    /**
     * Created in onCreate before anything can cancel it; a cancelled Timer cannot be scheduled
     * again.
     */
    private Timer mTimer;
    private int _timerCOunt = 0;

    private ScanInitHandler scanInitHandler;
    /**
     * The TimerTask runs on the Timer's own thread, so it only posts message 2 and leaves the
     * navigation decision to the handler on the main thread, every 1000 ms with no initial delay.
     */
    private void startTimer() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        }, 0, 1000);
    }

    View view;
    private AlphaAnimation start_anima;
    private ImageView iv_welcome_icon1;
    private TextView iv_welcome_text;


    /**
     * Created in a field initializer without a Looper, so it binds to the thread that constructs
     * the activity, the main thread; all network replies and ticks are handled here one at a time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Counted before the update check, so ticks still advance while an update
                    // dialog is open.
                    _timerCOunt++;
                    RenbetoLoger.d("welcome", "welcome timer:" + _timerCOunt);
                    if (isNeedUpdate == true) {
                        RenbetoLoger.d("welcome", "isNeedUpdate");
                        return;
                    }
                    // Both conditions are needed: isLoginIn comes from storage, _LogonState only
                    // from a successful verification reply.
                    if (isLoginIn && _LogonState == 1) {
                        RenbetoLoger.d("welcome", "LOGON_SUCESS! " + _timerCOunt);
                        GlobalData.getInstance().setAgreePrivacy(true);
                        //初始化友盟推送
                        PushUtils.initPush(Welcome.this);
                        redirectTo(MainActivity.class);
                    } else if (_timerCOunt > max_timer) {
                        redirectTo(LoginActivity.class);
                    }
                    break;
                case 5:
                    RenbetoLoger.d("welcome", "verify token result");
                    // Verification reply; _LogonState is decided first, then the extra fields are
                    // read whatever the code was.
                    String lgstring = msg.getData().getString("data");
                    JSONObject loginreturn = JSONObject.fromObject(lgstring);

                    // A null reply counts as failure, so the timer falls back to LoginActivity.
                    if (loginreturn == null) {
                        _LogonState = 2;
                        break;
                    }
                    int code = JsonAnalysisUtil.getInt(loginreturn, "code", 1);
                    if (code == 0) {
                        String language = JsonAnalysisUtil.getString(loginreturn, "language");
                        // An unsupported language returns before _LogonState is set and before the
                        // remaining fields are read, so the state stays as it was and the timer
                        // falls back to LoginActivity.
                        if (!LanguageUtil.IsContain(language)) {
                            UIHelper.showToast(Welcome.this, getString(R.string.server_not_support_language));
                            return;
                        }
                        _LogonState = 1;
                    } else {
                        _LogonState = 2;
                    }
                    try {
                        String noticeTime = JsonAnalysisUtil.getString(loginreturn, "report_notice_time");
                        if (!StringUtils.isEmpty(noticeTime)) {
                            try {
                                // A non-numeric value is only logged and the previous notice time
                                // is kept.
                                int repoNoticeTime = Integer.parseInt(noticeTime);
                                GlobalData.getInstance().setRepoNoticeTime(repoNoticeTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //服务器返回版本号
                        String edmVersion = JsonAnalysisUtil.getString(loginreturn, "edmVersion");
                        if (!edmVersion.isEmpty()) {
                            GlobalData.getInstance().setEdmVersion(edmVersion);
                        }

                        UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
                        // The unit number is taken from the reply even when the code is non-zero.
                        userLogonInfo.setUnitNo(JsonAnalysisUtil.getString(loginreturn, "unit_id"));

                        JSONObject data2obj = loginreturn.getJSONObject("data2");
                        if (data2obj.isNullObject() || data2obj == null) {
                            // No data2 object clears the stored data2 name.
                            SharedPreUtil.setData2Name(Welcome.this, "");
                        } else {
                            String data2_name = JsonAnalysisUtil.getString(data2obj, "name");
                            SharedPreUtil.setData2Name(Welcome.this, data2_name);
                            //获取局域网推送服务器配置
                            if (data2obj.containsKey("LanPushServer")) {
                                JSONObject lanPushServerObj = data2obj.getJSONObject("LanPushServer");
                                String cimIp = JsonAnalysisUtil.getString(lanPushServerObj, "ip");
                                String cimPort = JsonAnalysisUtil.getString(lanPushServerObj, "port");
                                int useCIMInt = JsonAnalysisUtil.getInt(lanPushServerObj, "network");
                                Boolean useCIM = (useCIMInt == 0);
                                // The port is parsed before any of the three values is stored, so
                                // a non-numeric port leaves all three unchanged and goes to the
                                // catch below.
                                int pusherPort = Integer.parseInt(cimPort);
                                GlobalData.getInstance().setUseCIM(useCIM);//network 为 0 时使用
                                GlobalData.getInstance().setCIMPushIP(cimIp);
                                GlobalData.getInstance().setCIMPushPort(pusherPort);
                            }
                        }

                    } catch (Exception e) {
                        // Any parsing error is only shown as a toast; _LogonState was already set
                        // above, so navigation is not affected.
                        UIHelper.showToast(Welcome.this, e.toString());
                    }
                    break;
                case 60:
                    String appInfoResult = msg.getData().getString("data");
                    // Version info requested by startCheckUpdate or checkAndInstall; checkedUpdate
                    // decides between the update dialog and token verification.
                    JSONObject appUpdateObj = JSONObject.fromObject(appInfoResult);
                    checkedUpdate(appUpdateObj);
                    break;
                case 70:
                    // Fresh global parameters replace the values loaded from the cache in onCreate
                    // and are cached again, so the next launch starts from them before this reply
                    // arrives.
                    String gobalparam = msg.getData().getString("data");
                    JSONObject gobalobj = JSONObject.fromObject(gobalparam);
                    if (gobalobj == null) {
                        return;
                    }
                    try {
                        if (gobalobj.containsKey("data")) {
                            JSONObject gdata = gobalobj.getJSONObject("data");
                            if (gdata != null) {
                                GlobalData.getInstance().FillGlobalParam(gdata);
                                SharedPreUtil.setSysGobleParam(Welcome.this, gdata.toString());
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 6:
                    // Download error text posted by confirmUpdate's callback.
                    if (msg.obj instanceof String) {
                        String rMessage1 = (String) msg.obj;
                        UIHelper.showToast(Welcome.this, rMessage1);

                    }
                    break;
            }
        }

        ;
    };

    /**
     * Shows the update dialog when the server version is newer and the user has not declined it
     * recently, and otherwise moves on to token verification; a reply code of 163 instead shows
     * the cannot-logon message and closes the activity.
     */
    private void checkedUpdate(JSONObject result) {
        boolean logonAfter = true;
        if (result != null) {
            int code = result.getInt("code");
            if (code == 0) {
                JSONObject data = result.getJSONObject("data");
                if (data != null) {
                    //最新的版本
                    String small = JsonAnalysisUtil.getString(data, "small");
                    String big = JsonAnalysisUtil.getString(data, "big");
                    String name = JsonAnalysisUtil.getString(data, "name");
                    String new_url = JsonAnalysisUtil.getString(data, "url");
                    // A relative path is prefixed with the server address, e.g. "/apk/app.apk"
                    // becomes the server URL followed by that path.
                    if (!new_url.contains("http"))
                        new_url = ApiUtil.getServerUrl() + new_url;
                    url = new_url;
                    String verName = BaseTools.getVerName(Welcome.this);
                    RenbetoLoger.e("GET_APP_INFO", "small:" + small + ", big:" + big + ", url:" + url + ", verName:" + verName);
                    try {
                        // The server sends the version as two parts joined into one float, e.g.
                        // big "3" and small "2" give 3.2, compared with the installed version name
                        // parsed the same way.
                        float new_verion = Float.parseFloat(big + "." + small);
                        float old_verion = Float.parseFloat(verName);
                        new_apk_name = name + String.valueOf(new_verion);
                        old_apk_name = name + String.valueOf(old_verion);

                        if (new_verion > old_verion) {
                            // Only an optional update (0) consults the stored refusal state; a
                            // mandatory one always shows the dialog.
                            int isMustUpdate = data.getInt("is_must_update");
                            if (isMustUpdate == 0) {
                                // State is stored per version: positive after the user chose "not
                                // now", -1 after "don't remind again".
                                int state = SharedPreUtil.getUpdateState(Welcome.this, String.valueOf(new_verion));
                                if (state > 0) {
                                    String lastrefuseTime = SharedPreUtil.getLastRefuseTime(Welcome.this, String.valueOf(new_verion));
                                    // The stored count is capped at 3 before it is passed with the
                                    // last refusal time to DateUtil.checkTime; a false result
                                    // skips the dialog and goes on to verification.
                                    if (state > 3) {
                                        state = 3;
                                    }
                                    boolean checktime = DateUtil.checkTime(lastrefuseTime, state);
                                    if (!checktime) {
                                        CheckLogonInfo(false);
                                        return;
                                    }
                                } else if (state == -1) {
                                    // "Don't remind again" for this version: the refusal time is
                                    // refreshed and verification runs without a dialog.
                                    SharedPreUtil.setLastRefuseTime(Welcome.this, String.valueOf(new_verion));
                                    CheckLogonInfo(false);
                                    return;
                                }

                            }
                            isNeedUpdate = true;
                            // Removes an APK saved under the bare name without a version.
                            FileUtil.deleteFile(FileUtil.getPrivatePath() + "/" + name + ".apk");
                            // Copies for the listeners below, which can only capture final locals.
                            final int finalIsMustUpdate = isMustUpdate;
                            final float finalNew_verion = new_verion;
                            ((CheckUpdateConfirmPopupView) new XPopup.Builder(this)
                                    // 设置拦截事件
                                    .dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .asCustom(new CheckUpdateConfirmPopupView(this)))
                                    .asConfirm(getString(R.string.new_version_exist), getString(R.string.new_version) + big + "." + small + ", " + getString(R.string.current_version) + ":" + verName + "\n" + getString(R.string.download_now),//内容
                                            isMustUpdate == 1 ? getString(R.string.cancel) : getString(R.string.not_update), getString(R.string.confirm), getString(R.string.no_tip_again), new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    checkAndInstall();
                                                }
                                            }, new OnCancelListener() {
                                                @Override
                                                public void onCancel() {
                                                    // Cancelling a mandatory update records the refusal
                                                    // and closes the app; cancelling an optional one
                                                    // marks it declined (state 1) and goes to login.
                                                    if (finalIsMustUpdate == 1) {
                                                        SharedPreUtil.setLastRefuseTime(Welcome.this, String.valueOf(finalNew_verion));
                                                        Welcome.this.finish();
                                                    } else {
                                                        SharedPreUtil.setUpdateState(Welcome.this, String.valueOf(finalNew_verion), 1);
                                                        SharedPreUtil.setLastRefuseTime(Welcome.this, String.valueOf(finalNew_verion));
                                                        redirectTo(LoginActivity.class);
                                                    }
                                                }
                                            }, new OnNotipListener() {
                                                @Override
                                                public void onNotip() {
                                                    // Marks this version as never to prompt again (-1),
                                                    // which later launches handle in the branch above.
                                                    SharedPreUtil.setUpdateState(Welcome.this, String.valueOf(finalNew_verion), -1);
                                                    SharedPreUtil.setLastRefuseTime(Welcome.this, String.valueOf(finalNew_verion));
                                                    redirectTo(LoginActivity.class);
                                                }
                                            }, isMustUpdate == 1).show();
                        }

                    } catch (NumberFormatException e) {
                        // A version that does not parse as a float skips the update check and goes
                        // to login.
                        redirectTo(LoginActivity.class);
                    }
                }
            } else if (code == 163) {
                UIHelper.showToast(Welcome.this, getString(R.string.cannot_logon), Toast.LENGTH_LONG);
                finish();
                return;
            }

        }
        // Every path that did not return, including the one that just showed the dialog, still
        // starts verification; the pending dialog keeps the ticks from redirecting.
        if (logonAfter)
            CheckLogonInfo(false);
    }

    /**
     * Returns true when token verification may start now; otherwise it requests the version info
     * with reply code 60 and returns false, and verification is started later by checkedUpdate.
     */
    protected Boolean startCheckUpdate(UserLogonInfo userLogonInfo) {
        UserLogonInfo.getUnitNo();
        if (ApiUtil.isAppStore)
            return true;
        ApiHelper.getAppInfo(handler, GlobalData.getInstance().getAppVersionName(), 60);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanInitHandler = ScanInitHandler.getInstance();
        mTimer = new Timer();
        // initOutData is always evaluated first because it stores the external action, param and
        // token; when the intent carries none of these and the brought-to-front flag, the splash
        // closes without a layout.
        if (!initOutData() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        view = View.inflate(this, R.layout.welcome, null);
        StatusBarUtil.setTransparent(this);
        setContentView(view);
        iv_welcome_icon1 = (ImageView) findViewById(R.id.iv_welcome_icon1);
        iv_welcome_text = (TextView) findViewById(R.id.iv_welcome_text);
        ActivityManager.getInstance().addActivity(this);
        LanguageUtil.setAppLanguage(this, SharedPreUtil.getLanguage(this), false);
        // Must run before the requests below, which use the server address it sets.
        initUrl();
        String globleString = SharedPreUtil.getSysGobleParam(this);
        // Cached parameters fill GlobalData at once; the request below replaces them when its
        // reply (code 70) arrives.
        if (!StringUtils.isEmpty(globleString)) {
            JSONObject gdata =  JSONObject.fromObject(globleString);
            GlobalData.getInstance().FillGlobalParam(gdata);
        }
        ApiHelper.getSysGobleParam(handler,70);
        login();
        // Started after login() so that the first tick, which runs immediately, already sees the
        // stored login flag.
        startTimer();
        // UHF reader setup only on devices flagged as UHF in the global parameters.
        if (GlobalData.getInstance().isUhfDevice()){
            UhfConstants.setRFIDResultType(UhfSharedUtil.getResultType(this));
            UhfInstance.getInstance().setContext(this);
            UhfInstance.getInstance().init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RenbetoLoger.e("onActivityResult", "requestCode：" + requestCode +", resultCode:" + resultCode);
        switch (requestCode) {
            // Request code used by checkAndInstall for the unknown-sources settings screen; on
            // success the install is retried, otherwise the app goes to login.
            case 108:
                if (resultCode == RESULT_OK) {
                    checkAndInstall();
                }
                else{
                    redirectTo(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the server address saved in settings when one exists, otherwise ApiUtil.SERVER_URL,
     * then has ApiUtil rebuild its URLs from it.
     */
    private void initUrl() {
        SettingInfo settinginfo = new SettingInfo();
        boolean isConfig = SharedPreUtil.GetSettingInfo(this, settinginfo);
        if (isConfig && !settinginfo.getServerAddr().isEmpty()
                && !settinginfo.getServerAddr().equals("")) {
            ApiUtil.setServerUrl(settinginfo.getServerAddr());
        } else {
            ApiUtil.setServerUrl(ApiUtil.SERVER_URL);
        }
        ApiUtil.InitUrl();
    }

    private void initBackground() {
        Glide.with(this).load(R.mipmap.welcome_icon1).into(iv_welcome_icon1);
    }

    /**
     * Starts the logon check with the update check and fades in the screen; it runs again after
     * the location permission is granted.
     */
    private void login() {
        CheckLogonInfo(true);
        initAnima();
    }

    /**
     * Loads the stored login and settings and, when a login exists and GPS allows it, sends token
     * verification (reply code 5); with ischeckupdate true the version check may come first and
     * delay the verification.
     */
    private void CheckLogonInfo(Boolean ischeckupdate) {
        UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
        isLoginIn = SharedPreUtil.getLoginIn(this);
        SettingInfo settinginfo = SettingInfo.getInstance();
        SharedPreUtil.GetSettingInfo(this, settinginfo);
        if (isLoginIn) {
             // A false result stops here without verifying; only the location-permission callback
             // calls login() again, otherwise the timer falls back to LoginActivity.
             if (!GetGPSInfo())
                 return;
            String pushToken = GlobalData.getInstance().getPushToken();
            // An empty push token in memory is replaced with the stored one.
            if (pushToken == null || pushToken.isEmpty()) {
                pushToken = SharedPreUtil.getPushToken(this);
                GlobalData.getInstance().setPushToken(pushToken);
            }

            SharedPreUtil.syncLogonInfo(this,userLogonInfo);
            // Without a stored token nothing is sent and the timer falls back to LoginActivity.
            if (userLogonInfo.getToken().isEmpty())
                return;
            Boolean isStartVerify = true;
            if (ischeckupdate)
                isStartVerify = startCheckUpdate(userLogonInfo);
            if (isStartVerify) {
                ApiHelper.VerifyToken(handler, userLogonInfo.getToken(), pushToken,
                        LanguageUtil.getAppLanguage(),
                        settinginfo.getUnitNo(),
                        "3.21",
                        gpsstate == 4 && gpsinfo != null ? gpsinfo.getLongitude() : 0,
                        gpsstate == 4 && gpsinfo != null ? gpsinfo.getLatitude() : 0,
                        5);
            }
        }
        RenbetoLoger.e("welcome", "check logon info end");
    }

    private void initAnima() {
        // Fades the whole layout from 30% to full opacity over 500 ms.
        start_anima = new AlphaAnimation(0.3f, 1.0f);
        start_anima.setDuration(500);
        view.startAnimation(start_anima);
    }

    private void initNfcData() {
        RenbetoLoger.d("welcome", "initNfcData");
        String id = (String) getIntent().getSerializableExtra(NFC_TAG_ID);
        if (id != null && !id.isEmpty()) {
            GlobalData.getInstance().setNfctagid(id);
        }
        RenbetoLoger.d("welcome", "initNfcData tagid is : " + id);
    }

    /**
     * 外部提供启动参数
     *
     * @return true hasData
     */
    private boolean initOutData() {
        RenbetoLoger.d("welcome", "initOutData");
        // A non-empty token marks the launch as carrying data and is saved as a logged-in session,
        // so CheckLogonInfo treats it as a stored login.
        boolean hasData = false;
        String token = (String) getIntent().getSerializableExtra("token");
        if (token != null && !token.isEmpty()) {
            hasData = true;
        }
        String action = (String) getIntent().getSerializableExtra("action");
        String param = (String) getIntent().getSerializableExtra("param");
        // Action and param are always written, even when null, replacing earlier values.
        GlobalData.getInstance().setOutaction(action);
        GlobalData.getInstance().setOutparam(param);
        RenbetoLoger.d("welcome", "initData outAction is : " + action + " outParam is : " + param);
        if (hasData)
            SharedPreUtil.SetLoginInfo(this, token, GlobalData.getInstance().getDevType(), true);
        // True for a token or a non-empty action, e.g. an intent with only an action "open" still
        // returns true.
        return hasData || (action != null && !action.isEmpty());
    }

    /**
     * Cancelling the timer before leaving stops a later tick from calling redirectTo a second
     * time; the activity then finishes so Back does not return to the splash.
     */
    private void redirectTo(Class<?> claz) {
        DialogUtil.dismissPermissDialog(permissPopup);
        if (mTimer != null)
            mTimer.cancel();
        RenbetoLoger.d("welcome", "redirectTo " + claz.getName());
        startActivity(new Intent(getApplicationContext(), claz));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
        ActivityManager.getInstance().delActivity(this);

    }

    /**
     * Returns true when verification may go ahead; with GPS turned off in the global parameters no
     * location is needed.
     */
    private Boolean GetGPSInfo() {
        if (!GlobalData.getInstance().getIs_enable_gps()) {
            return true;
        }
        // Allows up to 12 ticks before the fallback, leaving time for the GPS prompt or permission
        // dialog.
        max_timer = 12;
        if (!GPSUtils.isGpsEnabled(this)) {
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Turning GPS on in settings does not call login() again, so verification is not
                // retried from here.
                builder.setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.enable_gps))
                        .setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GPSUtils.openGpsSettings(Welcome.this);
                                        gpsstate = 1;
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(false);
                builder.create();
                builder.show();
            }
            return false;
        } else {
            // Requests the location permission with code 113; onRequestPermissionsResult continues
            // from there.
            if (!PermissionUtil.hasPermission(Welcome.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.location_title),
                        getString(R.string.location_login));
                ActivityCompat.requestPermissions(Welcome.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 113);
                gpsstate = 2;
                return false;
            } else {
                // Permission held: the explanation dialog is closed, the location is read and
                // gpsstate 4 lets the coordinates into VerifyToken.
                DialogUtil.dismissPermissDialog(permissPopup);
                gpsinfo = GPSUtils.getInstance().getGPSInfo(this, false);
                gpsstate = 4;
                return true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtil.dismissPermissDialog(permissPopup);
        DialogUtil.dismissPermissDialog(permissPopup);
        // An empty result array means the request was interrupted, so nothing is retried.
        if (grantResults.length == 0)
            return;
        if (requestCode == 113) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Restarts the logon check, which now finds the permission granted.
                login();
            } else {
                UIHelper.showToast(Welcome.this, getString(R.string.location_permission));
            }
        } else if (requestCode == 106) {
            // Both requested permissions must be granted to go on to the install; otherwise the
            // app goes to login.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkAndInstall();
            } else {
                UIHelper.showToast(Welcome.this, getString(R.string.need_storage_access));
                redirectTo(LoginActivity.class);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Needs the download URL from a version reply; from Android 8.0 the app must be allowed to
     * install packages, so without it the unknown-sources settings screen opens with code 108 and
     * onActivityResult resumes here.
     */
    private void checkAndInstall() {
        if (url == null) {
            ApiHelper.getAppInfo(handler, GlobalData.getInstance().getAppVersionName(), 60);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                confirmUpdate();
            } else {
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(intent, 108);
            }
        } else {
            confirmUpdate();
        }
    }

    private void confirmUpdate() {
        // Removes the APK of the installed version before downloading the new one under
        // new_apk_name.
        FileUtil.deleteFile(FileUtil.getPrivatePath() + "/" + old_apk_name + ".apk");
        BaseTools.downloadAPKUseOkhttp(this, new BaseTools.openApkFailedResult() {
            @Override
            public void setErrorMsg(final String errorMsg) {
                // Posting message 6 lets the error toast run on the handler's thread, whichever
                // thread reports the error.
                Message message = new Message();
                message.what = 6;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }
        }, url, new_apk_name + ".apk");
    }

    @Override
    public void onMessage(final Intent intent) {
        super.onMessage(intent);
        if (intent == null) {
            return;
        }
        final String message = intent.getStringExtra("body");
        RenbetoLoger.i("get Push message ", message);
        if (!StringUtils.isEmpty(message)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }
    }

}

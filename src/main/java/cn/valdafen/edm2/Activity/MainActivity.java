/*
 * Runs the main screen: it requests the user's info, menu and password-expiry state through
 * ApiHelper, and each reply comes back to one Handler that switches on msg.what. A successful menu
 * reply builds the bottom tabs. Camera, HC720 engine, infrared scanner, NFC and activity-result
 * scans all end in doScanResult or onScanResult. Those route a code to scan-login, a direct URL or
 * a device detail page shown in DetailsActivity. A shared timerHandler repeats polls for unread
 * messages and new repair orders until onDestroy cancels it. Registrations are paired: NFC and
 * scanner listeners across resume/pause, the broadcast receiver and CIM listener across
 * create/destroy.
 */
package cn.valdafen.edm2.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.NFC.NfcActivity;
import cn.valdafen.edm2.Activity.NFC.NfcUtil;
import cn.valdafen.edm2.Activity.NFC.OnNfcResultListener;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserInfo;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.bean.menu.JsMenuList;
import cn.valdafen.edm2.fragment.BacklogFragment;
import cn.valdafen.edm2.fragment.DeviceFragment;
import cn.valdafen.edm2.fragment.MaintenanceFragment;
import cn.valdafen.edm2.fragment.OtherFragment;
import cn.valdafen.edm2.fragment.SparePartFragment;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.listener.WDScanResultListener;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.DensityUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.HookCheckUtil;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.Scancm60Util;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.BadgeView;

import com.blankj.utilcode.util.ToastUtils;
import com.dawn.decoderapijni.SoftEngine;
import com.farsunset.cim.sdk.android.CIMEventListener;
import com.farsunset.cim.sdk.android.CIMListenerManager;
import com.farsunset.cim.sdk.android.CIMPushManager;
import com.farsunset.cim.sdk.android.model.ReplyBody;
import com.farsunset.cim.sdk.android.model.SentBody;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.next.easynavigation.view.EasyNavigationBar;
import com.umeng.message.PushAgent;
import com.renbeto.infrared.www.ScanInitHandler;
import com.renbeto.infrared.www.ScanResultListener;
import com.renbeto.uhf.www.UhfInstance;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import me.devilsen.czxing.code.BarcodeFormat;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;

/**
 * Implements several callbacks: ScanResultListener and WDScanResultListener for hardware and
 * camera scans, CIMEventListener for the push connection, OnSelectListener for the attach-list
 * popup, and OnNfcResultListener for tag reads.
 */
public class MainActivity extends BaseFragmentActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, ScanResultListener,
        WDScanResultListener, CIMEventListener, OnSelectListener, OnNfcResultListener {
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;
    private EasyNavigationBar navigationBar;
    private FragmentManager fragmentManager;
    private ImageView iv_back_title, btn_add, btn_rfid;// 顶部行title左边按钮,顶部行右边扫码按钮和RFID按钮
    private RelativeLayout rl_title;
    private TextView tv_title;
    /**
     * Gets onResume, onPause and onNewIntent from this activity's lifecycle and reports tags back
     * through onNfcResult.
     */
    private NfcUtil nfcUtil = new NfcUtil();
    private GlobalData globalData = GlobalData.getInstance();
    /**
     * Created in onCreate before any request is sent; the handler and onKeyDown dereference it
     * without a null check.
     */
    private DialogUtil dialogUtil = null;
    private BadgeView badgeView;
    /**
     * Holds the explanation dialog shown when the camera permission is missing, so
     * onRequestPermissionsResult can dismiss it.
     */
    private AlertDialog permissPopup=null;
    /**
     * Created and registered in onCreate, unregistered in onDestroy only when non-null.
     */
    private PointManagerReceiver mPointManagerReceiver = null;

    /**
     * Action the receiver listens for; a sender supplies EXTRA_POINT_POSITION and
     * EXTRA_IS_SHOW_POINT to toggle a tab's hint dot.
     */
    public static final String FILTER_POINT_MANAGER = "point.manager";
    public static final String EXTRA_POINT_POSITION = "pointPosition";
    public static final String EXTRA_IS_SHOW_POINT = "isShowPoint";
    /**
     * tabText, normalIcon, selectIcon and fragments are parallel lists: index i in each describes
     * bottom tab i. initData must append to all four together.
     */
    private List<String> tabText = new ArrayList<>();
    private List<Integer> normalIcon = new ArrayList<>();
    private List<Integer> selectIcon = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    public static final int POSITION_BACK_LOG = 0;
    public static final int POSITION_MESSAGE = 5;
    /**
     * Both flags start true and are cleared as the menu and user-info replies are handled.
     * endLoading closes the loading dialog only once both are false.
     */
    private boolean isLoadMenu = true;
    private boolean isLoadUserInfo = true;
    /**
     * Last scan-login code sent for checking; the reply branch for 76 reads it to open the confirm
     * screen.
     */
    private String sScanResult = null;
    /**
     * Created with the no-arg constructor during field initialisation on the main thread, so
     * replies are handled on that thread's looper. The number passed to each ApiHelper call is the
     * msg.what value switched on here, and "data" carries the raw JSON reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any parse or cast failure in a branch without its own try lands in the empty catch
            // at the end, so a malformed reply is dropped silently.
            try {
                JSONObject jsonObject = null;
                int iRet = 0;

                switch (msg.what) {
                    // Reply to previewScanLogin. Code 0 means the server accepted the login QR, so
                    // the stored code moves on to ScanLoginActivity. Otherwise the server's msg
                    // text is shown as a toast.
                    case 76: { // 扫码登录二维码校验
                        jsonObject = JSONObject.fromObject(msg.getData().getString("data"));
                        iRet = jsonObject.getInt("code");
                        if (iRet == 0) {
                            confirmScanLogin(sScanResult);
                        } else {
                            String msgresult = JsonAnalysisUtil.getString(jsonObject, "msg");
                            Toast.makeText(getApplicationContext(), msgresult, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // Reply to getUserMenu. On code 0 the menu list is stored in GlobalData before
                    // initData runs, because initData's isMenuExist checks read that list to
                    // decide whether the spare-parts tab appears.
                    case 12: { // 用户菜单
                        try {
                            jsonObject = JSONObject.fromObject(msg.getData().getString("data"));
                            dialogUtil.setDialogMessage(getString(R.string.load_menu));
                            iRet = jsonObject.getInt("code");
                            if (iRet == 0) {
                                // Only a successful reply builds the tabs. initData appends to the
                                // tab lists, so it must run once per activity.
                                JsMenuList jsMenuList = JsMenuList.fill(jsonObject);
                                List<JsMenu> jsMenus = jsMenuList.getData();
                                if (jsMenus != null) {
                                    globalData.setJsMenus(jsMenus);
                                }
                                isLoadMenu = false;
                                initData();
                            }
                        } catch (Exception ex) {
                            // Shows the raw reply so a malformed menu payload is visible; the tabs
                            // are not built in this case.
                            ToastUtils.showLong("get user menu json is : " + msg.getData().getString("data"));
                        }

                        // Cleared regardless of outcome so the loading dialog can still close when
                        // the menu reply fails or has a non-zero code.
                        isLoadMenu = false;
                        endLoading();
                        break;
                    }
                    // Reply to getUserInfo. The user object is nested as a JSON string under
                    // "data", so it is parsed a second time before the fields are read into a
                    // fresh UserInfo.
                    case 3: { // 用户信息
                        UserInfo info = new UserInfo();
                        try {
                            jsonObject = JSONObject.fromObject(msg.getData().getString("data"));
                            dialogUtil.setDialogMessage(getString(R.string.load_user_data));
                            iRet = JsonAnalysisUtil.getInt(jsonObject, "code");
                            if (iRet == 0) {
                                String userJsonObject = JsonAnalysisUtil.getString(jsonObject, "data");
                                JSONObject userinfo = JSONObject.fromObject(userJsonObject);
                                //图片链接
                                String userImg = JsonAnalysisUtil.getString(userinfo, "userimg");
                                //昵称
                                String name = JsonAnalysisUtil.getString(userinfo, "nickname");
                                // Defaults to 0 when "sex" is missing or not an int. Then 0 maps
                                // to the male string and any other value to the female string, so
                                // a missing field reads as male.
                                int sex = 0;
                                try {
                                    sex = JsonAnalysisUtil.getInt(userinfo, "sex");
                                } catch (Exception e) {

                                }
                                //手机号
                                String tel = JsonAnalysisUtil.getString(userinfo, "telphone");
                                //邮箱
                                String email = JsonAnalysisUtil.getString(userinfo, "email");
                                //地址
                                String address = JsonAnalysisUtil.getString(userinfo, "address");
                                //用户ID
                                String userId = JsonAnalysisUtil.getString(userinfo, "id");

                                //性别
                                if(sex == 0) {
                                    info.setSex(getString(R.string.male));
                                } else {
                                    info.setSex((getString(R.string.female)));
                                }

                                //将获取的数据全部写入User_info中
                                info.setUserImg(userImg);
                                info.setNickName(name);
                                info.setTel(tel);
                                info.setEmail(email);
                                info.setAdress(address);
                                info.setUserID(userId);

                                // Stored globally so other screens read the same profile; on a
                                // non-zero code the previous GlobalData info is left untouched.
                                globalData.setInfo(info);
                                isLoadUserInfo = false;
                            }
                        } catch (Exception ex) {
                            ToastUtils.showLong("get user info json is : " + msg.getData().getString("data"));
                        }

                        // Cleared on every path, like the menu flag, so endLoading can pair the
                        // two replies in either arrival order.
                        isLoadUserInfo = false;
                        endLoading();
                        break;
                    }
                    // Reply to getUnreadMessageCount, sent from the polling loop and from
                    // onResume. The count badges the user icon in the title bar.
                    case 9: { // 未读消息计数
                        jsonObject = JSONObject.fromObject(msg.getData().getString("data"));
                        iRet = jsonObject.getInt("code");
                        if(iRet == 0) {
                            int createByMeRepair = JsonAnalysisUtil.getInt(jsonObject, "data");
                            // Zero still reaches bindBadgeView, which hides the badge; a negative
                            // count leaves the badge as it was.
                            if(createByMeRepair >= 0 )
                                bindBadgeView(iv_back_title, createByMeRepair);
                        }
                        break;
                    }
                    // Reply to the repeating new-repair-order poll started by scheduleTimeout.
                    // Code 0 plays the reminder sound and asks the first tab to refresh its to-do
                    // count.
                    case 86: // 新报修单提醒
                        jsonObject = JSONObject.fromObject(msg.getData().getString("data"));
                        iRet = JsonAnalysisUtil.getInt(jsonObject, "code");
                        if (iRet == 0) {
                            showSound(R.raw.if_new_report_order);
                            // The type check guards the cast: fragments stays empty until the menu
                            // reply builds the tabs, and a reply arriving earlier only plays the
                            // sound.
                            if (!fragments.isEmpty() && fragments.get(0) instanceof BacklogFragment) {
                                ((BacklogFragment) fragments.get(0)).refreshTodoCount();
                            }
                        }
                        break;
                    // Posted with a TITLE_NAME extra holding a scan-type label. StartScanByParam
                    // matches it against the scan, induction-scan or NFC labels; a missing extra
                    // becomes "" and matches none.
                    case 83: // 按标题启动扫描
                        Bundle bundle = msg.getData();
                        if(null == bundle)
                            return;
                        String sTitle = bundle.getString("TITLE_NAME", "");
                        StartScanByParam(sTitle);
                        break;
                    // Reply to getPasswordOverdueDay; the is_remind and overdue_day fields inside
                    // "data" decide whether the reminder popup shows.
                    case 97: // 密码过期提醒
                        jsonObject = JSONObject.fromObject(msg.getData().getString("data"));
                        iRet = jsonObject.getInt("code");
                        if (iRet == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            confirmPasswordOverdueDay(JsonAnalysisUtil.getBoolean(data, "is_remind"),
                                    JsonAnalysisUtil.getInt(data, "overdue_day"));
                        }
                        break;
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Shared by the unread-count loop and the new-order loop, so cancelTimer stops both at once.
     */
    private Handler timerHandler = new Handler();

    /**
     * Starts a self-rescheduling poll for new repair orders. It runs once immediately, then every
     * getRepoNoticeTime() seconds. Example: a value of 30 re-posts the runnable with a delay of 30
     * * 1000 = 30000 ms. It returns early when the interval is null.
     */
    public void scheduleTimeout() {
        if (GlobalData.getInstance().getRepoNoticeTime() == null) {
            return;
        }
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                ApiHelper.ifNewReportOrder(handler, 86);
                // The interval is read again on every tick, so a change in GlobalData takes effect
                // from the next delay.
                timerHandler.postDelayed(this, GlobalData.getInstance().getRepoNoticeTime() * 1000);
            }
        });
    }

    /**
     * Creates a new MediaPlayer for each call and starts it at once; the returned player is not
     * kept in a field.
     */
    private void showSound(int resId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
        mediaPlayer.start();
    }

    /**
     * Passing null removes every pending runnable and message on timerHandler, which ends both
     * repeating loops.
     */
    public void cancelTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // dialogUtil is always null on a fresh onCreate, so the circle loading dialog opens here
        // and stays up until endLoading sees both replies handled.
        if (dialogUtil == null) {
            dialogUtil = new DialogUtil(this);
            dialogUtil.createCircleLoadingDialog("");
        }else {
            dialogUtil.closeCircleLoadingDialog();
        }

        // Views must be bound before the requests go out, because the unread-count reply badges
        // iv_back_title.
        initview();

        // The new-order loop only starts when the interval is set and positive; scheduleTimeout
        // alone would accept zero or a negative value.
        if (GlobalData.getInstance().getRepoNoticeTime() != null
                && GlobalData.getInstance().getRepoNoticeTime() > 0) {
            scheduleTimeout();
        }
        mPointManagerReceiver = new PointManagerReceiver();
        registerReceiver(mPointManagerReceiver, new IntentFilter(FILTER_POINT_MANAGER));
        // 加载用户信息
        ApiHelper.getUserInfo(handler, 3);
        // The menu request's success is what builds the bottom tabs, via the handler branch for
        // 12.
        ApiHelper.getUserMenu(handler, 12);
        ApiHelper.getPasswordOverdueDay(handler, 97);

        //定时查询未读消息计数
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Polls unread messages immediately and then every 2 * 60 * 1000 = 120000 ms until
                // cancelTimer runs.
                ApiHelper.getUnreadMessageCount(handler, 9);
                timerHandler.postDelayed(this, 2 * 60 * 1000);
            }
        });

        // Registered so ActivityManager.exit() can close this activity together with the others it
        // tracks; onDestroy removes it.
        ActivityManager.getInstance().addActivity(this);
        // Scanner setup happens once here. onResume and onPause only add and remove this activity
        // as its listener, and onDestroy tears it down.
        ScanInitHandler.getInstance().init(this);
        // Consumes any outaction/outparam values left in GlobalData, possibly opening a detail
        // page on top of this screen.
        gotoDetail();
        // Does nothing unless GlobalData enables CIM.
        initCIM();

        // Skipped when the isCheckRoot flag is set. Otherwise, if HookCheckUtil reports a hook or
        // root privilege, a prompt appears whose confirm button finishes this activity and whose
        // cancel button leaves it open.
        if(!GlobalData.getInstance().isCheckRoot()) {
            if (HookCheckUtil.isHook(this) || HookCheckUtil.hasRootPrivilege()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.prompt));
                builder.setMessage(getString(R.string.hook_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        }

        // The virtual-machine prompt is skipped on UHF devices and behaves like the one above:
        // confirm finishes the activity, cancel keeps it.
        if(!GlobalData.getInstance().isUhfDevice()) {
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
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        }

        // Reports an app start to the push SDK each time this activity is created.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();//统计应用启动
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NFC reading is armed only while in the foreground; onPause disarms it.
        nfcUtil.onResume(this, this);
        // Re-applies the right-button icons and click listeners on every resume.
        initRightButton();

        try {
            // Exceptions from the scanner library are swallowed so a device without it still
            // resumes.
            ScanInitHandler.getInstance().AddListner(this);
        } catch (Exception exp) {
        }

        // 查询未读消息计数
        ApiHelper.getUnreadMessageCount(handler, 9);

        if (GlobalData.getInstance().isHC720Device()) {
            // On HC720 devices the camera-engine scanner opens on each resume and closes in
            // onPause. Its callback beeps, vibrates and routes the code through doScanResult with
            // request code 0.
            Scancm60Util.openCm60(this, this, new SoftEngine.ScanningCallback() {
                @Override
                public int onScanningCallback(int IDiagramType, int iDiagramCodeId, byte[] barcodeData, int iParameter) {
                    // A null buffer is ignored and the callback returns 0 as it does for a
                    // successful read.
                    if(barcodeData == null) return 0;
                    // The text is built from barcodeData starting at byte 128, with iParameter -
                    // 128 bytes, using the platform default charset.
                    String code = new String(barcodeData, 128, iParameter - 128);
                    RenbetoLoger.e("MainActivity","onScanningCallback: " + code);
                    BeepAndVibrateUtil.beepAndVibrate(MainActivity.this);
                    doScanResult(code, 0);

                    return 0;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: NFC, scanner listener and the HC720 engine are released whenever the
        // activity leaves the foreground.
        nfcUtil.onPause(this);
        try {
            ScanInitHandler.getInstance().RemoveListner(this);
        } catch (Exception exp) {
        }
        if (GlobalData.getInstance().isHC720Device()) {
            Scancm60Util.closeCm60();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // super.onNewIntent is called only when nfcUtil.onNewIntent returns true.
        if (nfcUtil.onNewIntent(this, intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown undoes onCreate: the ActivityManager entry, both timer loops, the UHF instance
        // on UHF devices, the loading dialog, the receiver, the scanner and, when enabled, the CIM
        // listener.
        ActivityManager.getInstance().delActivity(this);
        cancelTimer();

        if(GlobalData.getInstance().isUhfDevice())
        {
            UhfInstance.getInstance().destroy();
            UhfInstance.destroyInstance();
        }

        if (dialogUtil != null) {
            dialogUtil.closeCircleLoadingDialog();
        }

        if(null != mPointManagerReceiver) {
            unregisterReceiver(mPointManagerReceiver);
        }
        try {
            ScanInitHandler.getInstance().destroy();
        } catch (Exception exp) {
        }

        // Guarded by the same flag initCIM checks, so only a listener that was registered is
        // removed.
        if(GlobalData.getInstance().getUseCIM()) {
            CIMListenerManager.removeMessageListener(this);
        }
    }

    /**
     * Binds the title bar. The left icon opens MineActivity and later carries the unread badge;
     * the right buttons get their actions from initRightButton.
     */
    private void initview() {
        navigationBar = findViewById(R.id.navigationBar);

        // One badge instance is reused; bindBadgeView reattaches it to the user icon on each
        // unread-count reply.
        badgeView = new BadgeView(this);
        // 上方行所有控件
        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setImageResource(R.mipmap.user_white);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MineActivity.class);
                startActivity(intent);
            }
        });
        // 右边扫描按钮
        btn_add = findViewById(R.id.btn_add);
        btn_rfid = findViewById(R.id.btn_rfid);
        btn_add.setVisibility(View.VISIBLE);
        initRightButton();
        // END 上方行所有控件
        tv_title = findViewById(R.id.tv_title);
        BaseTools.setTitle(this, tv_title);
    }

    /**
     * Chooses the right-button layout. UHF devices get mode 2: a scan button plus a visible RFID
     * button that opens the sense list. Every other device gets mode 1: a single scan button.
     */
    private void initRightButton() {
        int mode = 1; // 1:扫码 2:扫码和rfid 3:弹出选项
        if (GlobalData.getInstance().isUhfDevice())
            mode = 2;
        if (mode == 2) {
            btn_add.setImageResource(R.mipmap.saoma_white);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartScan();
                }
            });// end right
            // 显示两个按钮
            btn_rfid.setVisibility(View.VISIBLE);
            btn_rfid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartRFIDScan();
                }
            });
        } else if (mode > 2) {
            // Attach-list variant: the add icon opens a popup of labels with matching icons, and
            // the chosen label comes back through onSelect into StartScanByParam.
            btn_add.setImageResource(R.mipmap.add);

            List<String> data = new ArrayList<>();
            List<Integer> images = new ArrayList<>();
            data.add(getString(R.string.scan));
            images.add(R.mipmap.scan_black);
            if (GlobalData.getInstance().isUhfDevice()) {
                data.add(getString(R.string.induction_scan));
                images.add(R.mipmap.rfid_black);
            }
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // XPopup takes a primitive int array, so the boxed icon list is copied element
                    // by element, keeping the same order as the labels.
                    int[] imgs = new int[images.size()];
                    for (int i = 0; i < images.size(); i++)
                        imgs[i] = images.get(i);
                    showPopupMenu(data.toArray(new String[0]), imgs);
                }
            });
        } else {
            // 只显示一个按钮
            btn_add.setImageResource(R.mipmap.saoma_white);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartScan();
                }
            });// end right
        }
    }

    /**
     * Uses the same UHF test as initRightButton, so the RFID button is toggled only where it was
     * made visible.
     */
    private void setRightBtnShowhide(boolean show){
        int mode = 1; // 1:扫码 2:扫码和rfid
        if (GlobalData.getInstance().isUhfDevice())
            mode = 2;
        if (mode == 2) {
            btn_add.setVisibility(show ? View.VISIBLE : View.GONE);
            btn_rfid.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            btn_add.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Builds the bottom navigation from the stored menu. Three tabs are always present, a
     * spare-parts tab is added when the menu grants any of the listed ids, and an extra tab is
     * added when a custom name is saved. Tab order fixes positions: the to-do tab is always index
     * 0, which the new-order refresh relies on.
     */
    private void initData() {

        fragmentManager = getSupportFragmentManager();

        // A non-empty stored name adds the OtherFragment tab and becomes its label and, while it
        // is showing, the title text.
        String strother = SharedPreUtil.getData2Name(this);

        fragments.add(new BacklogFragment());
        fragments.add(new DeviceFragment());
        fragments.add(new MaintenanceFragment());

        tabText.add(getString(R.string.TODO));
        tabText.add(getString(R.string.equipment));
        tabText.add(getString(R.string.Maintenance));
        normalIcon.add(R.drawable.tab_home);
        normalIcon.add(R.drawable.tab_project);
        normalIcon.add(R.drawable.tab_maintenance);
        selectIcon.add(R.drawable.tab_home_select);
        selectIcon.add(R.drawable.tab_project_select);
        selectIcon.add(R.drawable.tab_maintenance_select);

        // Because && binds tighter than ||, id 79 counts only when isMaterials_bill() is true;
        // every other id counts on its own. Example: a menu holding only 79 with the flag false
        // adds no spare-parts tab.
        if (isMenuExist(77) || isMenuExist(75) || isMenuExist(73) || isMenuExist(72) || isMenuExist(74) || isMenuExist(80) || isMenuExist(711)
                || isMenuExist(712) || isMenuExist(108) || isMenuExist(109) || isMenuExist(79) && GlobalData.getInstance().isMaterials_bill()
                || isMenuExist(110)) {
            fragments.add(new SparePartFragment());
            tabText.add(getString(R.string.parts));
            normalIcon.add(R.drawable.tab_stock);
            selectIcon.add(R.drawable.tab_stock_select);
        }

        if (!StringUtils.isEmpty(strother)) {
            fragments.add(new OtherFragment());
            tabText.add(strother);
            normalIcon.add(R.drawable.tab_other);
            selectIcon.add(R.drawable.tab_other_select);

        }

        // 底部按钮条
        navigationBar.titleItems(tabText.toArray(new String[tabText.size()]))
                .normalTextColor(Color.BLACK)  //Tab未选中时字体的颜色
                .selectTextColor(ContextCompat.getColor(this, R.color.app_main_color))   //Tab选中时字体的颜色
                .normalIconItems(ArrayUtils.toPrimitive(normalIcon.toArray(new Integer[normalIcon.size()])))   //Tab未选中时的图标
                .selectIconItems(ArrayUtils.toPrimitive(selectIcon.toArray(new Integer[selectIcon.size()])))   //Tab选中时的图标
                .fragmentManager(fragmentManager)
                .fragmentList(fragments)
                .mode(0)
                .addLayoutRule(1)
                .iconSize(24)
                .hintPointLeft(-6).hintPointTop(-6)
                .build();

        // The limit equals the tab count, so every fragment stays alive when the user switches
        // tabs.
        navigationBar.getmViewPager().setOffscreenPageLimit(fragments.size());
        navigationBar.getmViewPager().setCanScroll(true);
        //底部按钮监听
        navigationBar.getmViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Tracks where a drag started and where the pager is now, to tell a drag that returned
            // to the same page from a real page change.
            private int oldPositon;  //来源索引
            private int position;  // 现在索引
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame. It shows the right buttons only on the to-do, device
                // and maintenance tabs, and shows the saved custom name as the title on the other
                // tab.
                this.position = position;
                if (fragments.get(position) instanceof BacklogFragment
                        || fragments.get(position) instanceof DeviceFragment
                        || fragments.get(position) instanceof MaintenanceFragment) {
                    setRightBtnShowhide(true);
                } else
                    setRightBtnShowhide(false);
                if (fragments.get(position) instanceof OtherFragment) { // 显示设定的名称
                    String strName = SharedPreUtil.getData2Name(MainActivity.this);
                    tv_title.setText(strName);
                } else {
                    BaseTools.setTitle(MainActivity.this, tv_title);
                }
            }

            @Override
            public void onPageScrollStateChanged(int statue) {
                // State 1 is dragging in ViewPager, so the current index is recorded as the drag's
                // origin.
                if (statue == 1) {
                    oldPositon = position;  //当前状态为拖拽则表示原页面索引为当前索引
                }

                // State 0 is idle. When the pager settles back on its origin page and that page is
                // not the first tab, the code below runs.
                if (statue == 0) {  // 页面滑动操作结束时

                    if (position == oldPositon && position != 0) {  //通过比对来源处和去向处索引来确定是否是拖拽动作
                        navigationBar.getmViewPager().getAdapter().getCount();
                    }
                }
            }

        });
    }

    /**
     * Linear scan of the stored menu for a matching id. It returns false when no menu has been
     * stored yet, and stops at the first match.
     */
    private boolean isMenuExist(int id) {
        boolean bRet = false;
        if(globalData.getJsMenus() != null) {
            for (int i = 0; i < globalData.getJsMenus().size(); i++) {
                if(globalData.getJsMenus().get(i).getId() == id) {
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }

    /**
     * Routes a decoded code. A WEDM_LOGON_ prefix starts scan-login. An http URL containing
     * op_directly is trimmed by interceptResult and opened as is. Anything else is trimmed and
     * treated as a device SN. requestCode is not read here.
     */
    private void doScanResult(String s, int requestCode) {
        if (s.startsWith("WEDM_LOGON_")) {
            previewScanLogin(s);
        } else if (s.startsWith("http") && s.contains("op_directly")) {
            s = ScanUtil.interceptResult(s);
            // The session token is appended only when the scanned URL points at the same host as
            // the device-detail API, so URLs for other hosts open without it.
            if (isServerUrl(s)) {
                String token = UserLogonInfo.getInstance().getToken();
                s += "&token=" + token;
            }
            Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
            DetailEntity detailEntity = new DetailEntity();
            detailEntity.setDetailTitle("");
            detailEntity.setDetailUrl(s);
            intent.putExtra("detail", detailEntity);
            startActivity(intent);
        } else {
            // 获取扫描的设备SN号
            s = ScanUtil.interceptResult(s);
            // The trimmed value is passed on unchecked, unlike onScanResult below, which returns
            // on an empty result.
            previewDeviceDetail(s);
        }
    }

    /**
     * Compares hosts case-insensitively. A URL with no host, a syntax error or any runtime failure
     * while parsing returns false.
     */
    private static boolean isServerUrl(String url) {
        try {
            String host = new URI(url).getHost();
            String serverHost = new URI(ApiUtil.getDeviceDetail()).getHost();
            return host != null && host.equalsIgnoreCase(serverHost);
        } catch (URISyntaxException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Matches a label against the localized scan and induction-scan strings, or the literal "NFC",
     * ignoring case. An unmatched label does nothing.
     */
    public void StartScanByParam(String sParam) {
        if (sParam.equalsIgnoreCase(getString(R.string.scan))) {
            StartScan();
        } else if (sParam.equalsIgnoreCase(getString(R.string.induction_scan))) {
            StartRFIDScan();
        } else if (sParam.equalsIgnoreCase("NFC")) {
            StartNFCScan();
        }
    }

    /**
     * When the camera permission is missing, an explanation dialog is shown before the scan
     * starts. onRequestPermissionsResult dismisses it and retries the scan on a grant for request
     * 101.
     */
    private void StartScan() {
        if(!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.scan_text));
        }

        // The result comes back through the listener rather than onActivityResult and carries the
        // same request code, 101.
        ScanUtil.startScan(this, 101, new OnScanResultListener() {
            @Override
            public void onScanResult(String result, int requestCode, BarcodeFormat format) {
                doScanResult(result, requestCode);
            }
        });
    }

    /**
     * NfcActivity answers through onActivityResult with request code 104, which handleResult
     * treats specially.
     */
    private void StartNFCScan() {
        Intent intent = new Intent(this, NfcActivity.class);
        startActivityForResult(intent, 104);
    }

    /**
     * Opens the sense list page in DetailsActivity. The URL gets the session token, plus unit_id
     * when a valid unit number is set; the same token/unit pattern builds every detail URL here.
     */
    private void StartRFIDScan() {
        // 跳转到感应列表
        UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
        String title = getString(R.string.sense_list);

        String url = ApiUtil.senseList() + "?token=" + userLogonInfo.getToken();
        if(UserLogonInfo.IsValidUnitNo())
        {
            url += "&unit_id=" + UserLogonInfo.getUnitNo();
        }

        RenbetoLoger.e("request_url", "title : " + title + " url : " + url);
        Intent intent = new Intent(this, DetailsActivity.class);
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setDetailTitle(title);
        detailEntity.setDetailUrl(url);
        intent.putExtra("detail", detailEntity);
        startActivity(intent);
    }

    /**
     * Entry point for the infrared scanner listener. It differs from doScanResult in two ways: the
     * op_directly URL is opened untrimmed and without the token check, and an empty trimmed device
     * code is ignored.
     */
    @Override
    public void onScanResult(String s) {
        RenbetoLoger.e("onResult", "s:" + s);
        if (s.startsWith("WEDM_LOGON_")) {
            previewScanLogin(s);
        } else if (s.startsWith("http") && s.contains("op_directly")) {
            Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
            DetailEntity detailEntity = new DetailEntity();
            detailEntity.setDetailTitle("");
            detailEntity.setDetailUrl(s);
            intent.putExtra("detail", detailEntity);
            startActivity(intent);
        } else {
            s = ScanUtil.interceptResult(s);
            if(StringUtils.isEmpty(s)) {
                return;
            }
            // 获取扫描的设备SN号
            previewDeviceDetail(s);
        }
    }

    /**
     * Sends the code for server validation. The reply arrives later on the handler as 76, which
     * reads sScanResult, so the code is kept here.
     */
    private void previewScanLogin(String scanResult)
    {
        ApiHelper.ScanLoginQrCode(handler, scanResult, 76);
        sScanResult = scanResult;
    }

    /**
     * Reached only after the server accepts the code; the confirm screen receives the full scanned
     * text as "qrcode".
     */
    private void confirmScanLogin(String scanResult) {

        Intent intent = new Intent(MainActivity.this, ScanLoginActivity.class);
        intent.putExtra("qrcode", scanResult);
        startActivity(intent);
    }

    /**
     * Shows nothing unless bRemind is true. Otherwise the days-left text is formatted from
     * overdue_day, e.g. 3 fills the overdue_day format with 3. A count of 0 switches to the
     * overdue-today text. The popup can't be dismissed by touching outside or pressing back.
     */
    private void confirmPasswordOverdueDay(Boolean bRemind, int iDayCount) {
        if(bRemind) {
            String sDay = String.format(getString(R.string.overdue_day), iDayCount);
            if (iDayCount == 0)
                sDay = getString(R.string.overdue_today);
            new XPopup.Builder(this)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .autoDismiss(true)
                    .asConfirm(getString(R.string.prompt), sDay,
                            getString(R.string.close), getString(R.string.modify_now),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
                                    // Confirm opens the change-password page in DetailsActivity
                                    // with the token and, when valid, the unit id; close just
                                    // dismisses.
                                    String url = ApiUtil.getChangePasswordUrl() + "?token=" + userLogonInfo.getToken();
                                    if(UserLogonInfo.IsValidUnitNo())
                                    {
                                        url += "&unit_id=" + UserLogonInfo.getUnitNo();
                                    }
                                    RenbetoLoger.e("request_url", "changepassword url : " + url);

                                    Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
                                    DetailEntity detailEntity = new DetailEntity();
                                    detailEntity.setDetailUrl(url);
                                    intent.putExtra("detail", detailEntity);
                                    startActivity(intent);
                                }
                            }, new OnCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            }, false)
                    .show();
        }
    }

    /**
     * Opens the device detail page for a scanned SN, passing sn, the session token and, when
     * valid, unit_id as query parameters.
     */
    private void previewDeviceDetail(String deivceSn) {
        //跳转到设备详情
        UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
        String title = getString(R.string.device_detail);

        String url = ApiUtil.getDeviceDetail() + "?sn=" + deivceSn + "&token=" + userLogonInfo.getToken();
        if(UserLogonInfo.IsValidUnitNo())
        {
            url += "&unit_id=" + UserLogonInfo.getUnitNo();
        }
        RenbetoLoger.e("request_url", "title : " + title + " url : " + url);

        Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
        DetailEntity detailEntity = new DetailEntity();
        detailEntity.setDetailTitle(title);
        detailEntity.setDetailUrl(url);
        intent.putExtra("detail", detailEntity);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from NfcActivity and any other activity started for a result share handleResult
        // with the scanner's OnScanResult callback.
        handleResult(requestCode, resultCode, data);
    }

    /**
     * Lets the scanner library trigger the camera scan flow.
     */
    @Override
    public void OnStartScan() {
        StartScan();
    }

    @Override
    public void OnScanResult(int requestCode, int resultCode, Intent data) {
        handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DialogUtil.dismissPermissDialog(permissPopup);
        // Only request 101 with its first permission granted retries the scan; the dialog is
        // dismissed for every request code.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StartScan();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request 104 is the NFC activity: its tid is routed only when the result is OK and isNFCBind
     * is true. Every other OK result with data is read from the extra_string extra.
     */
    private void handleResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == 104) {
            if (resultCode == RESULT_OK && data != null) {
                data.getExtras();
                boolean isNfcBind = data.getBooleanExtra("isNFCBind", false);
                if (isNfcBind) {
                    String tid = data.getStringExtra("tid");
                    doScanResult(tid, requestCode);
                }
            }
        } else {
            if (resultCode == RESULT_OK && data != null) {
                // getExtras() is dereferenced directly, so an OK result whose intent has no extras
                // throws here.
                String s = data.getExtras().getString("extra_string");
                doScanResult(s, requestCode);
            }
        }
    }

    /**
     * Called by the attach-list popup; the chosen label text, not its position, selects the scan
     * type.
     */
    @Override
    public void onSelect(int position, String text) {
        //弹出选项
        StartScanByParam(text);
    }

    /**
     * Tags read while this activity is in the foreground take the same route as scans, with
     * request code 0.
     */
    @Override
    public void onNfcResult(String s) {
        doScanResult(s, 0);
    }

    /**
     * Closes the loading dialog once both flags are false, in whichever order the two replies
     * came. Example: info first leaves isLoadMenu true and nothing happens; the menu reply then
     * finds both false and closes it.
     */
    private void endLoading() {
        if(!isLoadMenu && !isLoadUserInfo) {
            // Both flags are set back to true so a later reply alone can't close the dialog again.
            isLoadMenu = true;
            isLoadUserInfo = true;
            dialogUtil.closeCircleLoadingDialog();
        }
    }

    /**
     * Configures the shared badge and attaches it to the given view. A positive count becomes the
     * badge text; zero hides the badge.
     */
    private void bindBadgeView(View v, int count) {
        if(null == badgeView)
            return;
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setWidth(12);
        badgeView.setHeight(12);
        badgeView.setTextSize(8);
        // The 8 dp right and bottom margins are converted to pixels for the current screen
        // density.
        badgeView.setMargin(DensityUtil.dip2px(getApplicationContext(), 8),
                0, 0, DensityUtil.dip2px(getApplicationContext(), 8));
        if(count > 0) {
            badgeView.setBadgeText(count);
        }else {
            badgeView.setVisibility(View.GONE);
        }
        badgeView.setBindView(v);
    }

    /**
     * A back press (not a key repeat) finishes this activity when the loading dialog is showing,
     * and otherwise goes through the double-press exit. Key code 290 without repeat starts a
     * SoftEngine decode and then falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            if (dialogUtil.isDialogShowing()) {
                finish();
                return true;
            }

            exit();
            return true;
        }

        if(event.getRepeatCount() == 0 && keyCode == 290){
            SoftEngine.getInstance().StartDecode();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Two presses within 2000 ms exit the app. Example: a press at 10000 ms with mExitTime 0
        // shows the hint and stores 10000; a press at 11500 ms gives 1500 and calls
        // ActivityManager.exit().
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, getText(R.string.check_again_to_logout), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            ActivityManager.getInstance().exit();
        }
    }

    /**
     * Consumes an action/parameter pair left in GlobalData. Only view_repair_order with a
     * non-empty parameter opens the repair-order detail for that SN. When both values are null or
     * empty, clearOut still runs.
     */
    private void gotoDetail()
    {
        String action = GlobalData.getInstance().getOutaction();
        String param = GlobalData.getInstance().getOutparam();

        if(action != null && !action.isEmpty())
        {
            if(param != null && !param.isEmpty())
            {
                //判断出action以后直接调起相应的台账
                UserLogonInfo userLogonInfo = UserLogonInfo.getInstance();
                String title = "";
                String url = "";

                if(action.equalsIgnoreCase("view_repair_order"))
                {
                    title = getString(R.string.order_detail);
                    url = ApiUtil.getDeviceRepairingDetail() + "?sn=" + param + "&token=" + userLogonInfo.getToken();
                    if(UserLogonInfo.IsValidUnitNo())
                    {
                        url += "&unit_id=" + UserLogonInfo.getUnitNo();
                    }
                }
                else {
                    // An unrecognized action returns here, before clearOut below, so its values
                    // stay in GlobalData.
                    return;
                }

                RenbetoLoger.e("request_url", "title : " + title + " url : " + url);
                Intent intent = new Intent(this, DetailsActivity.class);
                DetailEntity detailEntity = new DetailEntity();
                detailEntity.setDetailTitle(title);
                detailEntity.setDetailUrl(url);
                intent.putExtra("detail", detailEntity);
                startActivity(intent);

            }
        }

        //clean up
        GlobalData.getInstance().clearOut();
    }

    /**
     * Inner class so it can reach navigationBar. A missing position defaults to -1 and is ignored;
     * a missing flag means the dot is hidden.
     */
    class PointManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra(EXTRA_POINT_POSITION, -1);
            if(position == -1) {
                return;
            }

            boolean isShowPoint = intent.getBooleanExtra(EXTRA_IS_SHOW_POINT, false);
            RenbetoLoger.e("PointManagerReceiver", "position:" + position + ", isShowPoint:" + isShowPoint);
            navigationBar.setHintPoint(position, isShowPoint);
        }
    }

    @Override
    public void onMessageReceived(com.farsunset.cim.sdk.android.model.Message message) {

    }

    /**
     * Logs every reply key; the client_bind key confirms the account bind sent from
     * onConnectFinished.
     */
    @Override
    public void onReplyReceived(ReplyBody replyBody) {
        RenbetoLoger.e("CIM ", "onReplyReceived" + " ,type is : " + replyBody.getKey());
        if (replyBody.getKey().equals("client_bind")) {
            RenbetoLoger.e("CIM ", "Bind success!!");
        }
    }

    @Override
    public void onSendFinished(SentBody sentBody) {

    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {

    }

    /**
     * When the SDK did not bind the connection itself, the current user's account is bound
     * explicitly.
     */
    @Override
    public void onConnectFinished(boolean bHasAutoBind) {
        RenbetoLoger.e("CIM ", "onConnectFinished Success : " + CIMPushManager.isConnected(this) + " HasAutoBind : " + bHasAutoBind + " !!");
        if(!bHasAutoBind)
            CIMPushManager.bind(this, UserLogonInfo.getInstance().getAccount());

    }

    @Override
    public void onConnectionClosed() {
        RenbetoLoger.e("CIM ", "onConnectionClosed isconnect  : " + CIMPushManager.isConnected(this) );
    }

    @Override
    public void onConnectFailed() {
        RenbetoLoger.e("CIM ", "onConnectFailed isconnect  : " + CIMPushManager.isConnected(this) );
        // A failed connect stops the push service; no retry is scheduled here.
        CIMPushManager.stop(this);
    }

    /**
     * Returns 0 as this listener's dispatch order within CIMListenerManager.
     */
    @Override
    public int getEventDispatchOrder() {
        return 0;
    }

    /**
     * Registers this activity as the CIM listener before connecting, so connect and reply events
     * reach the callbacks above. It returns at once when GlobalData disables CIM.
     */
    public void initCIM() {
        if(!GlobalData.getInstance().getUseCIM())
            return;
        // testip_port is false here, so the connection always uses the push IP and port stored in
        // GlobalData.
        Boolean testip_port = false;
        CIMPushManager.setLoggerEnable(getApplicationContext(), true);
        // 注册观察者
        CIMListenerManager.registerMessageListener(this);
        if(testip_port) {
            CIMPushManager.connect(this, "10.61.113.12", 443);
            RenbetoLoger.e("CIM ", "test Connect to : 10.61.113.12 443!!");
        }
        else {
            CIMPushManager.connect(this, GlobalData.getInstance().getCIMPushIP(), GlobalData.getInstance().getCIMPushPort());
            RenbetoLoger.e("CIM ", "Connect to : " + GlobalData.getInstance().getCIMPushIP() + GlobalData.getInstance().getCIMPushPort() + " !!");
        }

    }

    /**
     * Anchors the attach list under the add button without a shadow; a selection calls back into
     * onSelect.
     */
    private void showPopupMenu(String[] data, int[] icons) {
        new XPopup.Builder(this)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .atView(btn_add)
                .asAttachList(data, icons, this)
                .show();
    }
}

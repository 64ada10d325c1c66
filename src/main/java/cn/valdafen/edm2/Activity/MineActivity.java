/*
 * Shows the signed-in user's profile and settings screen. It fills the avatar, nickname and
 * switches from global state and stored preferences, sends server requests through ApiHelper, and
 * handles each reply in the shared handler by its message code. Taps on rows go through onClick to
 * other screens, web pages or confirmation dialogs, and switch changes write preferences or call
 * the server. Update checks run in two modes: a silent check at start that can only reveal the
 * update entry, and a manual check that stores the download name and URL in fields the install
 * steps read later. Logout and account removal both end in the same local cleanup, which returns
 * the user to the login screen.
 */
package cn.valdafen.edm2.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.valdafen.edm2.Activity.MineInfoActivity.MessageActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.MineInfoActivity;
import cn.valdafen.edm2.Activity.NFC.NfcActivity;
import cn.valdafen.edm2.Activity.SensorActivity.SensorScanActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserInfo;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.frame.SettingInfo;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.FileUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.BadgeView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.farsunset.cim.sdk.android.CIMPushManager;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.umeng.message.PushAgent;

import net.sf.json.JSONObject;

import java.io.File;

public class MineActivity extends BaseActivity implements View.OnClickListener {
    private BadgeView badgeView;
    /**
     * Rows of the settings list. All except rl_notify, rl_version and rl_group_power are routed to
     * onClick, and several are shown or hidden depending on device, unit or global flags.
     */
    private RelativeLayout rl_mine_info, rl_change_pass, rl_message, rl_logout, rl_logoff, rl_clear_web_cache, rl_notify, rl_log, rl_privacy, rl_version, rl_sign, rl_group_power, rl_inspection_instrument, rl_scan;
    private ImageView iv_userhead;
    private ImageView iv_message;
    private TextView tv_name,tv_title, tv_version, tv_version_update;
    /**
     * check_power_state is only set by PowerStatusReceiver. The other switches write their new
     * state to local preferences or to the server when toggled.
     */
    private Switch check_compress,check_nfc,check_notify,check_power_state;
    private UserInfo info;
    private ImageView iv_back_title;
    /**
     * Captured once when the activity is built, while other code here calls
     * GlobalData.getInstance() directly.
     */
    private GlobalData globalData = GlobalData.getInstance();
    /**
     * Touch points recorded on ACTION_DOWN (x1, y1) and ACTION_UP (x2, y2), which onTouchEvent
     * compares to detect a swipe.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;
    /**
     * Set by doUpdate from a server reply and read later by confirmUpdate, so the download path
     * only has usable names and a URL after a manual update check has run.
     */
    private String old_apk_name,new_apk_name,url;
    // 接收电源状态更新的 BroadcastReceiver
    private PowerStatusReceiver mPowerStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine);

        // Views must be looked up before initClicks runs, because initClicks dereferences the same
        // fields to attach listeners.
        initViews();
        initClicks();

        //注册电源状态更新的 BroadcastReceiver
        if (GlobalData.getInstance().isUhfDevice()) {
            // The receiver is only created and registered for the "power.status" action on UHF
            // devices. onDestroy unregisters it under the same condition and skips it while it is
            // still null.
            mPowerStatusReceiver = new PowerStatusReceiver();
            IntentFilter filter = new IntentFilter("power.status");
            registerReceiver(mPowerStatusReceiver, filter);
        }

        if (GlobalData.getInstance().getSupportSign()) {
            rl_sign.setVisibility(View.VISIBLE);
        }

        // Registers this screen with ActivityManager so that exit() during logout can close it
        // along with the others. onDestroy removes it again.
        ActivityManager.getInstance().addActivity(this);

        //启动时调用一次
        checkedUpdate(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // rl_group_power is looked up in initViews after the early return for a missing user, so
        // it can still be null here.
        if (rl_group_power != null) {
            if (GlobalData.getInstance().isUhfDevice()) {
                rl_group_power.setVisibility(View.VISIBLE);
            } else {
                rl_group_power.setVisibility(View.GONE);
            }
        }

        // Both server queries run on every resume, so the badge and the push switch reflect
        // changes made on other screens. Their replies arrive in handler as codes 9 and 90.
        ApiHelper.getUnreadMessageCount(handler,9);
        ApiHelper.queryEnableMessagePush(handler,90);

        // User info is read again instead of reusing the value from initViews, so a nickname or
        // avatar changed elsewhere appears after returning to this screen.
        info = globalData.getInfo();
        if (info == null) {
            return;
        }
        UIHelper.setTextToView(tv_name, info.getNickName());

        String imgUrl = info.getUserImg();
        // An empty image URL leaves the avatar view as the layout set it. Otherwise Glide loads
        // the image with a circular crop.
        if (!imgUrl.isEmpty()) {
            RequestOptions mRequestOptions = new RequestOptions()
                    .placeholder(R.mipmap.default_user_head)
                    .error(R.mipmap.default_user_head)
                    .fallback(R.mipmap.default_user_head);
            RequestOptions MyOptions = RequestOptions.circleCropTransform(); //圆形图片
            Glide.with(iv_userhead.getContext()).load(imgUrl).apply(MyOptions).into(iv_userhead);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (GlobalData.getInstance().isUhfDevice()) {
            if (mPowerStatusReceiver != null) {
                unregisterReceiver(mPowerStatusReceiver);
            }
        }

        ActivityManager.getInstance().delActivity(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method. Vertical movement over 50 px
        // is checked first and does nothing, so it wins over horizontal movement. Example: down at
        // (300,100) and up at (200,120) moves 100 px left and 20 px down, which finishes the
        // screen; up at (200,200) counts as vertical and is ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            if (y1 - y2 > 50) {

            } else if (y2 - y1 > 50) {

            } else if (x1 - x2 > 50) {
                finish();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.RIGHT;
    }

    private void initViews() {
        // A single BadgeView is created here and reused by every unread-count reply.
        badgeView = new BadgeView(this);

        rl_mine_info = findViewById(R.id.rl_mine_info);
        rl_change_pass = findViewById(R.id.rl_change_pass);
        rl_message = findViewById(R.id.rl_message);
        rl_logout = findViewById(R.id.rl_logout);
        rl_logoff = findViewById(R.id.rl_logoff);
        rl_notify = findViewById(R.id.rl_notify);
        rl_log = findViewById(R.id.rl_log);
        rl_clear_web_cache = findViewById(R.id.rl_clear_web_cache);
        rl_privacy = findViewById(R.id.rl_privacy);
        rl_version = findViewById(R.id.rl_version);
        rl_sign = findViewById(R.id.rl_sign);
        rl_inspection_instrument = findViewById(R.id.rl_inspection_instrument);
        rl_scan = findViewById(R.id.rl_scan);
        // The scan and log rows start hidden, although initClicks still gives them listeners and
        // onClick has cases for them.
        rl_scan.setVisibility(View.GONE);

        iv_message = findViewById(R.id.iv_message);
        tv_name = findViewById(R.id.tv_name);
        iv_userhead = findViewById(R.id.iv_userhead);
        tv_version = findViewById(R.id.tv_version);
        String temp = "3.21";
        tv_version.setText(temp);
        tv_version_update = findViewById(R.id.tv_version_update);
        rl_log.setVisibility(View.GONE);

        info = globalData.getInfo();
        // Without user info the method stops here. That leaves the back button, title, switches,
        // rl_group_power and the unit-based visibility rules unset, while the rows found above
        // still get listeners in initClicks.
        if (info == null){
            return;
        }
        UIHelper.setTextToView(tv_name, info.getNickName());

        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.my);

        check_compress = findViewById(R.id.check_compress);
        // The switch starts from the stored preference and writes every change straight back.
        check_compress.setChecked(SharedPreUtil.isCompress(this));

        check_compress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreUtil.setCompress(MineActivity.this,isChecked);
            }
        });

        check_nfc = findViewById(R.id.check_nfc);
        check_nfc.setChecked(SharedPreUtil.isNFC(this));

        check_nfc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning NFC on is not stored yet. NfcActivity opens with the check flag, and its
                // result under request 104 decides the stored value in onActivityResult. Turning
                // NFC off is stored at once.
                if (isChecked) {
                    Intent intent = new Intent(MineActivity.this, NfcActivity.class);
                    intent.putExtra("check",true);// 验证NFC是否可用
                    startActivityForResult(intent, 104);
                } else {
                    SharedPreUtil.setNFC(MineActivity.this,isChecked);
                }
            }
        });

        check_notify = findViewById(R.id.check_notify);
        check_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning notifications off asks for confirmation first and sends 0 only after
                // that. Turning them on sends 1 right away. Both replies return as code 91, which
                // sets the switch from what the server reports.
                if (!isChecked) {
                    // 取消通知
                    AlertDialog.Builder builder = new AlertDialog.Builder(MineActivity.this);
                    builder.setTitle(getString(R.string.set_notify_tip))
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ApiHelper.updateEnableMessagePush(handler,0,91);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // 恢复通知
                    ApiHelper.updateEnableMessagePush(handler,1,91);
                }
            }
        });

        check_power_state = findViewById(R.id.check_power_state);
        rl_group_power = findViewById(R.id.rl_group_power);

        // The inspection instrument row is visible only when the global flag for it is set.
        rl_inspection_instrument.setVisibility(GlobalData.getInstance().getIs_enable_Inspection_instrument() ? View.VISIBLE : View.GONE);

        // The unit number is compared ignoring case, so "DEMO" also shows the account removal,
        // privacy and notification rows, and any other unit hides them.
        if (SettingInfo.getInstance().getUnitNo().equalsIgnoreCase("demo")) {
            rl_logoff.setVisibility(View.VISIBLE);
            rl_privacy.setVisibility(View.VISIBLE);
            rl_notify.setVisibility(View.VISIBLE);
        } else {
            rl_logoff.setVisibility(View.GONE);
            rl_privacy.setVisibility(View.GONE);
            rl_notify.setVisibility(View.GONE);
        }
    }

    /**
     * Every row given this listener needs a case in onClick, because the default branch there
     * throws for unknown ids.
     */
    private void initClicks() {
        rl_mine_info.setOnClickListener(this);
        rl_change_pass.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
        rl_logoff.setOnClickListener(this);
        rl_log.setOnClickListener(this);
        rl_clear_web_cache.setOnClickListener(this);
        rl_privacy.setOnClickListener(this);
        tv_version_update.setOnClickListener(this);
        rl_sign.setOnClickListener(this);
        rl_inspection_instrument.setOnClickListener(this);
        rl_scan.setOnClickListener(this);
    }

    /**
     * A count above 0 sets the badge text and 0 hides the badge; in both cases the badge is then
     * attached to view. Size, color and gravity are reapplied on each call.
     */
    private void bindBadgeView(View view, int count) {
        if (badgeView == null) {
            return;
        }
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setWidth(12);
        badgeView.setHeight(12);
        badgeView.setTextSize(8);
        if (count > 0) {
            badgeView.setBadgeText(count);
        } else {
            badgeView.setVisibility(View.GONE);
        }
        badgeView.setBindView(view);
    }

    private void requestLogout() {
        // Only sends the request. Local cleanup waits for a successful code 103 reply in handler.
        ApiHelper.logout(handler, 103);
    }

    /**
     * Shared end of logout (103) and account removal (92). When CIM push is in use, its flag,
     * address and port are reset in GlobalData before the push service is stopped and destroyed.
     */
    private void performLocalLogout() {
        // stop cim push service
        if (GlobalData.getInstance().getUseCIM()) {
            GlobalData.getInstance().setUseCIM(false);
            GlobalData.getInstance().setCIMPushIP("");
            GlobalData.getInstance().setCIMPushPort(0);
            CIMPushManager.stop(this);
            CIMPushManager.destroy(this);
        }

        // Login data is cleared and LoginActivity is started before this screen finishes and
        // ActivityManager.exit() runs over the registered activities.
        SharedPreUtil.ClearLoginInfo(this);
        Intent intent = new Intent(MineActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        ActivityManager.getInstance().exit();
    }

    /**
     * Created on the thread that builds the activity, so ApiHelper replies are handled there and
     * can update views. Each reply is expected to carry a JSON string under the Bundle key "data".
     * The surrounding try drops the message without notice if parsing or a lookup fails.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                String msg_data = message.getData().getString("data");
                JSONObject jsonObject = JSONObject.fromObject(msg_data);
                // message.what is the request code passed to ApiHelper and identifies which call
                // the reply belongs to.
                switch (message.what) {
                    // 未读消息数
                    case 9:
                        // A non-zero code ends handling without touching the badge. A count of 0
                        // hides the badge, and larger counts show it.
                        boolean isOK = (JsonAnalysisUtil.getInt(jsonObject, "code") == 0);
                        if (!isOK) {
                            return;
                        }
                        int count = JsonAnalysisUtil.getInt(jsonObject, "data");
                        if (count >= 0) {
                            bindBadgeView(iv_message, count);
                        }
                        break;
                    // 查询 / 设置消息推送开关
                    case 90:
                    // Query (90) and update (91) replies are handled the same way: data equal to 1
                    // checks the switch and enables the push agent, and any other value clears
                    // both.
                    case 91:
                        isOK = (JsonAnalysisUtil.getInt(jsonObject, "code") == 0);
                        if (!isOK) {
                            return;
                        }
                        isOK = (JsonAnalysisUtil.getInt(jsonObject, "data") == 1);
                        check_notify.setChecked(isOK);
                        PushAgent mPushAgent = PushAgent.getInstance(MineActivity.this);
                        mPushAgent.setPushCheck(isOK);
                        break;
                    // 退出登录
                    case 103: {
                        // Code 0 runs the local cleanup. Any other code shows the server's msg as
                        // a toast and keeps the user signed in.
                        int code = JsonAnalysisUtil.getInt(jsonObject, "code");
                        String log_msg = JsonAnalysisUtil.getString(jsonObject, "msg");
                        if (code == 0) {
                            performLocalLogout();
                        } else {
                            UIHelper.showToast(MineActivity.this, log_msg);
                        }
                        break;
                    }
                    // 注销账号
                    case 92: {
                        // Only codes 0 and 1 are acted on. Any other code leaves the screen
                        // unchanged and shows no message.
                        int code = JsonAnalysisUtil.getInt(jsonObject, "code");
                        if (code == 0) {
                            performLocalLogout();
                        } else if (code == 1) {
                            String log_msg = JsonAnalysisUtil.getString(jsonObject, "msg");
                            UIHelper.showToast(MineActivity.this, log_msg);
                        }
                        break;
                    }
                    // 手动检测更新
                    case 60:
                        // Manual check, which may open the update dialog.
                        doUpdate(jsonObject);
                        break;
                    // 启动时检测更新
                    case 93:
                        // Startup check, which can only reveal the update entry.
                        checkedUpdate(jsonObject);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Ids not listed here throw IllegalStateException.
        switch (v.getId()) {
            case R.id.rl_mine_info:
                Intent intentInfo = new Intent(MineActivity.this, MineInfoActivity.class);
                startActivity(intentInfo);
                break;
            case R.id.rl_change_pass: {
                UserLogonInfo info = UserLogonInfo.getInstance();
                // The token goes in the query string, and unit_id is added only for a valid unit
                // number, giving base?token=T&unit_id=N. The log line prints only the base URL,
                // not the token.
                String url = ApiUtil.getChangePasswordUrl() + "?token=" + info.getToken();
                if (UserLogonInfo.IsValidUnitNo()) {
                    url += ("&unit_id=" + UserLogonInfo.getUnitNo());
                }
                RenbetoLoger.e("request_url", "changepassword url : " + ApiUtil.getChangePasswordUrl());
                Intent intent = new Intent(this, DetailsActivity.class);
                DetailEntity detailEntity = new DetailEntity();
                detailEntity.setDetailUrl(url);
                intent.putExtra("detail", detailEntity);
                startActivity(intent);
                break;
            }
            case R.id.rl_clear_web_cache: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.is_need_clear_web_cache))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms. Cancel does nothing.
                                clearWebCache();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }
            case R.id.rl_logout: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.is_logout))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestLogout();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }
            case R.id.rl_logoff: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.is_logoff))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The account removal reply comes back to handler as code 92.
                                ApiHelper.offAccount(handler, 92);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }
            case R.id.rl_message:
                Intent intentMsg = new Intent(MineActivity.this, MessageActivity.class);
                startActivity(intentMsg);
                break;
            case R.id.rl_log:
                Intent intentLog = new Intent(MineActivity.this, LogActivity.class);
                startActivity(intentLog);
                break;
            case R.id.tv_version_update:
                // false selects request code 60, so the reply can open the update dialog instead
                // of only showing the entry.
                checkedUpdate(false);
                break;
            case R.id.rl_privacy: {
                Intent intent = new Intent(this, DetailsActivity.class);
                DetailEntity detailEntity = new DetailEntity();
                detailEntity.setDetailTitle(getString(R.string.privacy_policy));
                detailEntity.setDetailUrl(ApiUtil.SERVER_URL + ApiUtil.PRIVACY);
                intent.putExtra("detail", detailEntity);
                startActivity(intent);
                break;
            }
            case R.id.rl_sign: {
                UserLogonInfo info = UserLogonInfo.getInstance();
                String title = getString(R.string.sign);
                // Built the same way as the change-password URL, with the sign title passed along
                // for the details screen.
                String url = ApiUtil.getSignPageUrl() + "?token=" + info.getToken();
                if (UserLogonInfo.IsValidUnitNo()) {
                    url += ("&unit_id=" + UserLogonInfo.getUnitNo());
                }

                RenbetoLoger.e("request_url", "title : " + title + " url : " + ApiUtil.getSignPageUrl());
                Intent intent = new Intent(this, DetailsActivity.class);
                DetailEntity detailEntity = new DetailEntity();
                detailEntity.setDetailTitle(title);
                detailEntity.setDetailUrl(url);
                intent.putExtra("detail", detailEntity);
                startActivity(intent);
                break;
            }

            case R.id.rl_inspection_instrument: {
                Intent intent = new Intent(this, SensorScanActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_scan: {
                new XPopup.Builder(this)
                        .asCenterList("", new String[]{"ZXing", "zbar","WeChat"},
                                null, new OnSelectListener(){ // 在选择完毕后会接收点击回调
                                    @Override
                                    public void onSelect(int position, String text) {
                                        // List positions 0, 1 and 2 are stored as 1, 2 and 3, so
                                        // ZXing is saved as 1 and WeChat as 3.
                                        GlobalData.getInstance().setScan_lib(position+1);
                                    }
                                })
                        .show();
                break;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    private void clearWebCache() {
        // createInstance must run before CookieSyncManager.getInstance(), which the pre-21 branch
        // calls.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Both branches remove the same cookies. API 21 and later persist the change with flush(),
        // and older versions use CookieSyncManager.sync().
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();

        } else {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        // Also deletes the web storage data kept for WebView content, not only cookies.
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 108 is the return from the unknown-sources settings page and retries the install check.
        // 104 is the return from NfcActivity's availability check.
        if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                checkAndInstall();
            }
        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing extra counts as unavailable. In that case the switch is turned
                    // back off to match the stored false.
                    boolean isEnable = data.getBooleanExtra("isNFCEnable", false);
                    SharedPreUtil.setNFC(this, isEnable);
                    if (!isEnable) {
                        check_nfc.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * 检测版本更新，isTimer 为 true 时只提示有新版本，否则弹出更新对话框
     */
    private void checkedUpdate(Boolean isTimer) {
        // true maps to 93 (silent startup check) and false to 60 (manual check with dialog).
        // handler routes the reply by this code.
        int message = isTimer ? 93 : 60;
        ApiHelper.getAppInfo(handler, GlobalData.getInstance().getAppVersionName(), message);
    }

    /**
     * 有新版本时显示更新入口
     */
    private void checkedUpdate(JSONObject jsonObject) {
        // Builds the server version as big.small and compares it with the installed version name.
        // Only a newer server version makes tv_version_update visible, and a non-numeric part
        // leaves it hidden.
        if (jsonObject != null) {
            boolean isOk = (JsonAnalysisUtil.getInt(jsonObject, "code") == 0);
            if (isOk) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    String old_version = BaseTools.getVerName(this);
                    String version_small = JsonAnalysisUtil.getString(data, "small");
                    String version_big = JsonAnalysisUtil.getString(data, "big");
                    try {
                        if (isNewerVersion(version_big+"."+version_small, old_version)) {
                            tv_version_update.setVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    /**
     * Compares dot-separated integer parts from left to right and treats missing parts as 0. For
     * "3.21" against "3.3", the first parts tie and 21 > 3 returns true; "3.2" against "3.2.0"
     * ties throughout and returns false. A part that is not an integer throws
     * NumberFormatException, which both callers catch.
     */
    private static boolean isNewerVersion(String newVersion, String currentVersion) {
        String[] n = newVersion.split("\\.");
        String[] c = currentVersion.split("\\.");
        for (int i = 0; i < Math.max(n.length, c.length); i++) {
            int a = i < n.length ? Integer.parseInt(n[i].trim()) : 0;
            int b = i < c.length ? Integer.parseInt(c[i].trim()) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /**
     * On Android 8.0 and later the app must be allowed to install packages. If it is not, the
     * unknown-sources settings page for this package opens under request 108, and onActivityResult
     * calls this method again when that page returns RESULT_OK.
     */
    private void checkAndInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                // 有安装应用权限
                confirmUpdate();
            } else {
                // 无安装应用权限
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 108);
                //又去写到 onActivityResult() 中进行判断
            }
        } else {
            // 安卓8.0以下
            confirmUpdate();
        }
    }

    /**
     * Needs both storage permissions. Without them it only requests them with code 106 and does
     * not download. With them it deletes the APK named by old_apk_name, then downloads url as
     * new_apk_name.apk, and download errors are posted to handler as what 6 with the text in obj.
     */
    private void confirmUpdate() {
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String old_path = FileUtil.getPrivatePath() + "/" + old_apk_name + ".apk";
            FileUtil.deleteFile(old_path);
            BaseTools.downloadAPKUseOkhttp(this, new BaseTools.openApkFailedResult() {
                @Override
                public void setErrorMsg(String message) {
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
            }, url, new_apk_name + ".apk");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE}, 106);
        }
    }

    private void doUpdate(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Reads the code with getInt directly, and the outer handler catch absorbs a failure
            // here.
            boolean isOk = (jsonObject.getInt("code") == 0);
            if (isOk) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    String version_small = JsonAnalysisUtil.getString(data, "small");
                    String version_big = JsonAnalysisUtil.getString(data, "big");
                    // Only the final path segment of the server's name is kept, so a name given
                    // with directories loses them.
                    String new_apk_name = new File(JsonAnalysisUtil.getString(data, "name")).getName();
                    url = JsonAnalysisUtil.getString(data, "url");
                    // A URL without "http" anywhere in it is treated as a server path and prefixed
                    // with ApiUtil.getServerUrl().
                    if (!url.contains("http")) {
                        url = ApiUtil.getServerUrl()+url;
                    }
                    String old_version = BaseTools.getVerName(this);
                    RenbetoLoger.e("GET_APP_INFO", "small:"+version_small+", big:"+version_big+", url:"+url+", verName:"+old_version);
                    try {
                        // Both versions must parse as floats, so a version containing two dots
                        // throws here and the dialog is skipped. The field names append the float
                        // text: name "edm" with big 3 and small 22 gives new_apk_name "edm3.22".
                        // The local new_apk_name shadows the field.
                        float new_version = Float.parseFloat(version_big+"."+version_small);
                        float current_version = Float.parseFloat(old_version);
                        this.new_apk_name = new_apk_name+String.valueOf(new_version);
                        this.old_apk_name = new_apk_name+String.valueOf(current_version);
                        if (isNewerVersion(version_big+"."+version_small, old_version)) {
                            // Deletes a file named with the bare name plus .apk before asking the
                            // user.
                            String old_path = FileUtil.getPrivatePath() + "/" + new_apk_name + ".apk";
                            FileUtil.deleteFile(old_path);

                            // The dialog closes only through its buttons. Confirm starts the
                            // install permission check, and cancel does nothing.
                            new XPopup.Builder(this)
                                    .dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .asConfirm(getString(R.string.new_version_exist), getString(R.string.new_version)+version_big+"."+version_small+", "+getString(R.string.current_version)+":"+old_version+"\n"+getString(R.string.download_now),
                                            getString(R.string.not_update), getString(R.string.confirm),
                                            new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    checkAndInstall();
                                                }
                                            }, new OnCancelListener() {
                                                @Override
                                                public void onCancel() {

                                                }
                                            }, false)
                                    .show();
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    // BroadcastReceiver 接收电源状态更新
    class PowerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as powered off. As an inner class, the receiver
            // sets this activity's switch directly, and the null check covers a switch not yet
            // looked up.
            boolean isPowerOn = intent.getBooleanExtra("isPowerOn", false);
            if (check_power_state != null) {
                check_power_state.setChecked(isPowerOn);
            }
        }
    }
}

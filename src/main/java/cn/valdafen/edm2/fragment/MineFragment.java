package cn.valdafen.edm2.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valdafen.edm2.Activity.LogActivity;
import cn.valdafen.edm2.Activity.LoginActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.ChangePassActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.MessageActivity;
import cn.valdafen.edm2.Activity.MineInfoActivity.MineInfoActivity;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.BaseFragment;
import cn.valdafen.edm2.bean.UserInfo;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.view.BadgeView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import net.sf.json.JSONObject;

/**
 * Profile and settings tab. When isUhfDevice() is true, it also mirrors "power.status" broadcasts
 * into the power checkbox.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rl_mine_info;
    private RelativeLayout rl_change_pass;
    private RelativeLayout rl_message;
    private RelativeLayout rl_logout;
    private RelativeLayout rl_log;
    private RelativeLayout rl_clear_web_cache;//清空WebView缓存
    private RelativeLayout rl_change_language;//切换语言
    private ImageView iv_back_title;
    private ImageView iv_userhead, iv_message;
    private TextView tv_name;
    private TextView tv_title;
    private CheckBox check_compress;
    private BadgeView badgeView;
    private GlobalData globalData = GlobalData.getInstance();
    private UserInfo info;

    private RelativeLayout rl_group_power;
    private CheckBox check_power_state;
    private PowerStatusReceiver mPowerStatusReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        initClicks();
        // The receiver is registered only on UHF devices. onDestroy checks the same flag plus a
        // non-null receiver, so both sides must stay in step.
        if (GlobalData.getInstance().isUhfDevice()){
            mPowerStatusReceiver= new PowerStatusReceiver();
            getActivity().registerReceiver(mPowerStatusReceiver,new IntentFilter("power.status"));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // rl_group_power stays null when initView returned early for missing user info, so this
        // step is skipped then.
        if (rl_group_power != null) {
            if (GlobalData.getInstance().isUhfDevice()) {
                rl_group_power.setVisibility(View.VISIBLE);
            } else {
                rl_group_power.setVisibility(View.GONE);
            }
        }
        // Tag 9 must match the case in handler, which turns the reply into the unread badge.
        ApiHelper.getUnreadMessageCount(handler, 9);
        // User info is re-read on each resume so that changes made on other screens show up here.
        info = globalData.getInfo();
        if (info == null) {
            return;
        }
        UIHelper.setTextToView(tv_name, info.getNickName());
        String userUrl = info.getUserImg();
        // getUserImg() must be non-null here. An empty string skips loading and leaves the current
        // image in place.
        if (!userUrl.isEmpty()) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_user_head)
                    .error(R.mipmap.default_user_head)
                    .fallback(R.mipmap.default_user_head);
            RequestOptions requestOptions = RequestOptions.circleCropTransform();
            Glide.with(iv_userhead.getContext()).load(userUrl).apply(requestOptions).into(iv_userhead);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (GlobalData.getInstance().isUhfDevice()){
            if (mPowerStatusReceiver!=null){
                getActivity().unregisterReceiver(mPowerStatusReceiver);
            }
        }
    }

    /**
     * With no user info, this returns right after the first lookups. The title, compress checkbox
     * and power views are then left null, so later code that touches them must check for null.
     */
    private void initView(View view) {
        badgeView = new BadgeView(getContext());
        rl_mine_info = (RelativeLayout) view.findViewById(R.id.rl_mine_info);
        rl_change_pass = (RelativeLayout) view.findViewById(R.id.rl_change_pass);
        rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
        rl_logout = (RelativeLayout) view.findViewById(R.id.rl_logout);
        rl_log = (RelativeLayout) view.findViewById(R.id.rl_log);
        rl_clear_web_cache = (RelativeLayout) view.findViewById(R.id.rl_clear_web_cache);
        rl_change_language = (RelativeLayout) view.findViewById(R.id.rl_change_language);
        iv_message = (ImageView) view.findViewById(R.id.iv_message);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);

        // The log entry is always hidden, although initClicks still wires its click.
        rl_log.setVisibility(View.GONE);
        info = globalData.getInfo();
        if (info == null) {
            return;
        }
        UIHelper.setTextToView(tv_name, info.getNickName());

        iv_back_title = (ImageView) view.findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.GONE);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.my);

        check_compress = view.findViewById(R.id.check_compress);
        // The checkbox starts from the stored preference, and each toggle writes straight back.
        check_compress.setChecked(SharedPreUtil.isCompress(getContext()));
        check_compress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreUtil.setCompress(getContext(), b);
            }
        });
        //电源
        check_power_state=view.findViewById(R.id.check_power_state);
        rl_group_power=view.findViewById(R.id.rl_group_power);
    }

    private void initClicks() {
        rl_mine_info.setOnClickListener(this);
        rl_change_pass.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        rl_logout.setOnClickListener(this);
        rl_log.setOnClickListener(this);
        rl_clear_web_cache.setOnClickListener(this);
        rl_change_language.setOnClickListener(this);
    }

    /**
     * A count of 0 or below hides the badge instead of showing a number. Size and text size are
     * applied on every call.
     */
    private void bindBadgeView(View view, int count) {
        if (badgeView == null) {
            return;
        }
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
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


    /**
     * Bound to the Looper of the thread that builds the fragment. The reply is JSON in the "data"
     * bundle string, and "code" 0 means success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            bundle = msg.getData();
            String result = bundle.getString("data");
            JSONObject object = JSONObject.fromObject(result);
            int state = JsonAnalysisUtil.getInt(object, "code");
            switch (msg.what) {
                // 未读消息数
                case 9:
                    if (state == 0) {
                        int num = JsonAnalysisUtil.getInt(object, "data");
                        // A negative count leaves the badge untouched but still broadcasts that
                        // the dot is hidden.
                        if (num >= 0) {
                            bindBadgeView(iv_message, num);
                        }
                        // Position 5 must match what the "point.manager" receiver expects. The dot
                        // is shown only when num > 0.
                        Intent intent=new Intent("point.manager");
                        intent.putExtra("pointPosition",5);
                        if (num>0){
                            intent.putExtra("isShowPoint",true);
                        }else {
                            intent.putExtra("isShowPoint",false);
                        }
                        // getActivity() is null if the reply arrives after the fragment has
                        // detached.
                        if (getActivity()!=null){
                            getActivity().sendBroadcast(intent);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_mine_info:
                Intent intent = new Intent(getContext(), MineInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_change_pass:
                Intent intent1 = new Intent(getContext(), ChangePassActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_message:
                Intent intent2 = new Intent(getContext(), MessageActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//alertDialog
                builder.setTitle(getString(R.string.is_logout));
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {       //监听
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Stored login is cleared before LoginActivity opens, and the host is
                        // finished so going back cannot reach this screen.
                        SharedPreUtil.ClearLoginInfo(getActivity());
                        Intent logout_intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(logout_intent);
                        getActivity().finish();
                    }
                })
                        .setNegativeButton("取消", null);
                builder.create();
                builder.show();
                break;
            case R.id.rl_log:
                Intent logIntent = new Intent(getContext(), LogActivity.class);
                startActivity(logIntent);
                break;
            case R.id.rl_clear_web_cache:
                AlertDialog.Builder clearWebCacheBuilder = new AlertDialog.Builder(getActivity());//alertDialog
                clearWebCacheBuilder.setTitle(getString(R.string.is_need_clear_web_cache));
                clearWebCacheBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {       //监听
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        clearWebCache();
                    }
                })
                        .setNegativeButton("取消", null);
                clearWebCacheBuilder.create();
                clearWebCacheBuilder.show();
                break;
            default:
                break;
        }
    }

    /***
     * 清除WebView缓存
     */
    private void clearWebCache() {
        // createInstance must run before CookieSyncManager.getInstance() below, which throws
        // otherwise. Session and persistent cookies are removed, then all web storage.
        CookieSyncManager.createInstance(getActivity().getApplicationContext());  //Create a singleton CookieSyncManager within a context
        CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);// 移除
            cookieManager.removeAllCookie();
            // flush() on API 21+ and sync() below both write the cookie removal to storage.
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookies(null);// 移除
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * A missing "isPowerOn" extra counts as off. Broadcasts are ignored while the checkbox is
     * unbound.
     */
    class PowerStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isOn = intent.getBooleanExtra("isPowerOn", false);
            if (check_power_state != null) {
                check_power_state.setChecked(isOn);
            }
        }

    }
}

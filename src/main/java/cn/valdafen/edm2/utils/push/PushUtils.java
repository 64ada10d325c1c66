/*
 * Sets up push notifications through the Umeng SDK plus phone-vendor channels. initPush always
 * pre-initialises Umeng, then stops unless the user has agreed to the privacy terms. It then runs
 * init on a background thread and picks a push type from ROM checks, saving it to both
 * SharedPreUtil and GlobalData before creating the notification channel. init registers with
 * Umeng, stores the Umeng device token and any vendor token, and registers the vendor channels in
 * the main process. Huawei gets its token on a separate thread.
 */
package cn.valdafen.edm2.utils.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.framework.common.ContextCompat;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushUtils {
    private static final String TAG = "PushUtils";
    /**
     * Serves both as the Android notification channel id and, through yumeng_channel, as the
     * channel string passed to Umeng.
     */
    private static final String CHANNEL_ID = "RenbetoEDM";
    private static final String CHANNEL_NAME = "设备点巡保";
    private static final String CHANNEL_DESC = "设备点检巡检保养维修等通知";

    static final String huawei_app_id = "YOUR_HUAWEI_APP_ID";

    static final String xiaomi_app_id = "YOUR_XIAOMI_APP_ID";
    static final String xiaomi_app_key = "YOUR_XIAOMI_APP_KEY";

    static final String oppo_app_key = "YOUR_OPPO_APP_KEY";
    static final String oppo_app_secret = "YOUR_OPPO_APP_SECRET";

    static final String yumeng_app_key = "YOUR_UMENG_APP_KEY";
    static final String yumeng_app_secret = "YOUR_UMENG_APP_SECRET";
    static final String yumeng_channel = CHANNEL_ID;

    /**
     * Codes written through SharedPreUtil.setPushType and GlobalData.setPushType. They are public
     * and non-final, so any caller can reassign them.
     */
    public static int Push_Type_NULL = 0;
    public static int Push_Type_YOUMENG = 1;
    public static int Push_Type_XIAOMI = 2;
    public static int Push_Type_HUAWEI = 3;
    public static int Push_Type_SAMSUNG = 4;
    public static int Push_Type_OPPO = 5;
    public static int Push_Type_VIVO = 6;
    public static int Push_Type_MEIZU = 7;
    public static int Push_Type_HONOR = 8;
    public static int Push_Type_HARMONY = 9;

    /**
     * Runs before the privacy check in initPush, so it happens even when the user has not agreed.
     */
    public static void preInit(Context context){
        //友盟
        UMConfigure.preInit(context, yumeng_app_key, yumeng_channel);

    }

    public static void init(final Context context) {
        //友盟
        UMConfigure.init(context, yumeng_app_key, yumeng_channel, UMConfigure.DEVICE_TYPE_PHONE, yumeng_app_secret);

        PushAgent tmpPushAgent = PushAgent.getInstance(context);
        tmpPushAgent.setResourcePackageName("cn.valdafen.edm2");
        // The vendor-token callback is set before register so that a token reported during
        // registration is not missed.
        tmpPushAgent.setThirdTokenCallback(new UPushThirdTokenCallback() {
            @Override   /**厂商通道对应的token回调**   */
            public void onToken(final String type, final String token) {
                RenbetoLoger.e(TAG, "push type:" + type + " token:" + token);
                GlobalData.getInstance().setPushTypeDesc(type);

                // Substring matches are tried in order. A type matching none of them, for example
                // a Huawei one, leaves the stored push type unchanged. This callback can overwrite
                // the ROM-based type set in initPush, and whichever write lands last wins.
                if (type.contains("vivo")) {
                    SharedPreUtil.setPushType(context, Push_Type_VIVO);
                    GlobalData.getInstance().setPushType(Push_Type_VIVO);
                }else if (type.contains("oppo")) {
                    SharedPreUtil.setPushType(context, Push_Type_OPPO);
                    GlobalData.getInstance().setPushType(Push_Type_OPPO);
                }else if (type.contains("xiaomi")) {
                    SharedPreUtil.setPushType(context, Push_Type_XIAOMI);
                    GlobalData.getInstance().setPushType(Push_Type_XIAOMI);
                }else if (type.contains("honor")) {
                    SharedPreUtil.setPushType(context, Push_Type_HONOR);
                    GlobalData.getInstance().setPushType(Push_Type_HONOR);
                }

                // The token is saved even when the type matched nothing above.
                SharedPreUtil.setBrandPushToken(context, token);
                GlobalData.getInstance().setBrandPushToken(token);
            }
        });

        tmpPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                RenbetoLoger.e(TAG, "注册成功 deviceToken:" + deviceToken);
                // This is Umeng's own device token, kept apart from the vendor token set in
                // onToken.
                SharedPreUtil.setPushToken(context, deviceToken);
                GlobalData.getInstance().setPushToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Failure is only logged. There is no retry, and any previously stored token
                // stays.
                RenbetoLoger.e(TAG, "注册失败 code:" + s + ", desc:" + s1);
            }
        });

        // Vendor channels are registered only in the main process; the Xiaomi note below requires
        // this.
        if (UMUtils.isMainProgress(context)) {
            registerDevicePush(context);
        }
    }

    /**
     * Only initialises Umeng. It sets no token callbacks, registers nothing and creates no
     * channel.
     */
    public static void enablePush(final Context context){
        //友盟
        UMConfigure.init(context, yumeng_app_key, yumeng_channel, UMConfigure.DEVICE_TYPE_PHONE, yumeng_app_secret);
    }

    public static void initPush(final Context context){
        preInit(context);
        // Without privacy consent only preInit has run: no push type is stored and no channel is
        // created.
        if (!GlobalData.getInstance().getAgreePrivacy()) return;

        // Runs concurrently with the ROM checks below, so GlobalData's push type may be set by
        // either path in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushUtils.init(context);
            }
        }).start();

        // The first matching ROM wins: EMUI, then MIUI, Vivo, OPPO and Honor. Anything else falls
        // back to Umeng.
        if (Rom.isEmui()) { //华为手机
            // Huawei is the only branch that fetches a vendor token here. The others rely on
            // registerDevicePush and the onToken callback in init.
            if(isHuaweiPushAvailable(context)) {
                initHuaweiPush(context);

                SharedPreUtil.setPushType(context, Push_Type_HUAWEI);
                GlobalData.getInstance().setPushType(Push_Type_HUAWEI);
            } else {
                // 华为Push服务不可用，继续使用U-Push
                SharedPreUtil.setPushType(context, Push_Type_YOUMENG);
                GlobalData.getInstance().setPushType(Push_Type_YOUMENG);
            }
        } else if (Rom.isMiui()) {
            SharedPreUtil.setPushType(context, Push_Type_XIAOMI);
            GlobalData.getInstance().setPushType(Push_Type_XIAOMI);
        } else if (Rom.isVivo()) {
            SharedPreUtil.setPushType(context, Push_Type_VIVO);
            GlobalData.getInstance().setPushType(Push_Type_VIVO);
        } else if (Rom.isOppo()) {
            SharedPreUtil.setPushType(context, Push_Type_OPPO);
            GlobalData.getInstance().setPushType(Push_Type_OPPO);
        } else if (Rom.isHonor()) {
            SharedPreUtil.setPushType(context, Push_Type_HONOR);
            GlobalData.getInstance().setPushType(Push_Type_HONOR);
        } else {
            SharedPreUtil.setPushType(context, Push_Type_YOUMENG);
            GlobalData.getInstance().setPushType(Push_Type_YOUMENG);
        }

        // Logs the numeric code, for example 3 on a Huawei phone with push available.
        RenbetoLoger.e(TAG, "Rom check push type: " + GlobalData.getInstance().getPushType());

        // Created last, and only after privacy consent.
        createNotificationChannel();
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. Any other result, or any exception, gives
     * false, and initPush then falls back to the Umeng type.
     */
    private static boolean isHuaweiPushAvailable(Context context) {
        try {
            HuaweiApiAvailability instance = HuaweiApiAvailability.getInstance();
            int result = instance.isHuaweiMobileServicesAvailable(context, 20503000);
            if (result == ConnectionResult.SUCCESS) {
                return true;
            }

            RenbetoLoger.w(TAG, "Huawei push unavailable, hms result:" + result);
        } catch (Exception e) {
            RenbetoLoger.e(TAG, "check Huawei push availability failed, " + e);
        }

        return false;
    }

    private static void createNotificationChannel() {
        // NotificationChannel exists only from Android O, so older versions skip this and use no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(CHANNEL_DESC);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            channel.enableVibration(true);
            // The pattern alternates off and on times in milliseconds: no delay, vibrate 500,
            // pause 250, vibrate 500.
            channel.setVibrationPattern(new long[]{0, 500, 250, 500});

            // Uses the application from MyApplication rather than a Context parameter, since this
            // method takes none.
            NotificationManager notificationManager = (NotificationManager) ContextCompat.getSystemService(MyApplication.getApplication(), Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static void initHuaweiPush(final Context context) {
        RenbetoLoger.e("Huawei", "context:" + context);
        // HmsInstanceId.getToken blocks, so it runs on its own thread and does not hold up
        // initPush.
        new Thread() {
            @Override
            public void run() {
                try{
                    String pushToken = HmsInstanceId.getInstance(context).getToken(huawei_app_id, "HCM");
                    RenbetoLoger.i("Huawei", "get token:[" + pushToken + "] appId is : " + huawei_app_id);
                    // A null or empty token is skipped, so an earlier stored vendor token is not
                    // overwritten.
                    if (!StringUtils.isEmpty(pushToken)) {
                        SharedPreUtil.setBrandPushToken(context, pushToken);
                        GlobalData.getInstance().setBrandPushToken(pushToken);
                    }
                } catch (Exception e) {
                    // A failed fetch is only logged, and the push type stays HUAWEI.
                    RenbetoLoger.e("Huawei", "get token failed, " + e);
                }
            }
        }.start();
    }

    private static void registerDevicePush(final Context context) {
        // 小米通道只有在主进程才可调用
        if (MiPushRegistar.checkDevice()) {
            MiPushRegistar.register(context, xiaomi_app_id, xiaomi_app_key);
        }
        // OPPO通道注册
        OppoRegister.register(context, oppo_app_key, oppo_app_secret);
        // VIVO通道注册
        VivoRegister.register(context);
        // 荣耀 通道注册
        HonorRegister.register(context);
    }
}

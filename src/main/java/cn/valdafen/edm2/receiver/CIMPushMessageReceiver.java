/*
 * Turns each push message delivered by the CIM broadcast receiver into a system notification.
 * onMessageReceived hands the message to a logging overload, which passes the title and content to
 * the overload that builds the channel, the tap intent and the notification, and then posts it.
 * Every message is posted with the same notification id 1, so a new message replaces the one still
 * on screen instead of adding a second entry.
 */
package cn.valdafen.edm2.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.valdafen.edm2.Activity.Welcome;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import com.farsunset.cim.sdk.android.CIMEventBroadcastReceiver;
import com.farsunset.cim.sdk.android.model.Message;
import com.huawei.hms.framework.common.ContextCompat;

/**
 * 消息接收器回调
 */
public final class CIMPushMessageReceiver extends CIMEventBroadcastReceiver {
    private static final String TAG = "CIMPushMessageReceiver";

    @Override
    public void onMessageReceived(Message message, Intent intent) {
        // The Intent argument is ignored; only the message's title and content reach the
        // notification.
        showMessageNotification(message);
    }

    private void showMessageNotification(Message message) {
        // Title and content are logged before posting, and a null message throws
        // NullPointerException here before anything is shown.
        RenbetoLoger.e("CIM ", "showMessageNotification[" + message.getTitle() + " : " + message.getContent() + "]");
        showMessageNotification(message.getTitle(), message.getContent());
    }

    private void showMessageNotification(String title, String text) {
        // channel stays null below API 26; it is only built on O and later, where
        // NotificationChannel exists, and is registered with the manager further down.
        NotificationChannel channel=null;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            channel=new NotificationChannel("RenbetoMsg","RenbetoMsg", NotificationManager.IMPORTANCE_DEFAULT);
        }
        // Tapping the notification opens Welcome. Request code 1 with FLAG_UPDATE_CURRENT means
        // every notification reuses one PendingIntent slot and updates it in place instead of
        // creating a new one per message.
        Intent intent=new Intent();
        intent.setClass(MyApplication.getApplication(), Welcome.class);
        // 当点击消息时就会向系统发送一个Intent，参数依次为上下文、请求码、Intent、标志
        PendingIntent pi=PendingIntent.getActivity(MyApplication.getApplication(),1,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 构建消息通知
        Notification notification=null;
        // From O the notification must name the channel id "RenbetoMsg". It must match the channel
        // created below, or the system does not show it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            notification=new Notification.Builder(MyApplication.getApplication(),"RenbetoMsg")
                    .setContentTitle(title).setContentText(text)// 主标题和副标题
                    .setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示
                    .setContentIntent(pi)// 点击本条消息时的动作
                    .setAutoCancel(true)// 自动删除
                    .setSmallIcon(R.mipmap.ic_launcher)// 左侧小图标
                    // 右侧大图标
                    .setLargeIcon(BitmapFactory.decodeResource(MyApplication.getApplication().getResources(), R.mipmap.ic_launcher))
                    // 通知栏上滚动显示的文字
                    .setTicker(MyApplication.getApplication().getString(R.string.app_name)).build();
        } else {
            // Below O there are no channels, so the compat builder is created with only a context
            // and no channel id.
            notification=new NotificationCompat.Builder(MyApplication.getApplication())
                    .setContentTitle(title).setContentText(text)// 主标题和副标题
                    .setWhen(System.currentTimeMillis()) // 通知产生的时间，会在通知信息里显示
                    .setContentIntent(pi)// 点击本条消息时的动作
                    .setAutoCancel(true)// 自动删除
                    .setSmallIcon(R.mipmap.ic_launcher)// 左侧小图标
                    // 右侧大图标
                    .setLargeIcon(BitmapFactory.decodeResource(MyApplication.getApplication().getResources(), R.mipmap.ic_launcher))
                    // 通知栏上滚动显示的文字
                    .setTicker(MyApplication.getApplication().getString(R.string.app_name)).build();
        }
        // 获取消息通知管理器
        NotificationManager manager= (NotificationManager) ContextCompat.getSystemService(MyApplication.getApplication(),Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // The channel must exist before notify on O and later. Calling this for every message
            // does no harm, because creating a channel whose id already exists only updates its
            // name and description and keeps the user's settings.
            manager.createNotificationChannel(channel);
        }
        // 通过管理器发布消息通知
        manager.notify(1, notification);
    }
}

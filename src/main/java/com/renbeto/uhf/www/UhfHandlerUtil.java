/*
 * Wraps a string in a Handler message: each public method picks the what code and bundle key, and
 * send builds and posts the message.
 */
package com.renbeto.uhf.www;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 把 UHF 读卡结果与提示发给界面的 Handler：
 * 提示为 what=HANDLER_TOAST(1002)、键 "toast"；标签为 what=SEND_DATA(1001)、键 "tid_data"。
 */
public class UhfHandlerUtil {

    public static void handlerToast(Handler handler, String toast) {
        send(handler, UhfConstants.HANDLER_TOAST, UhfConstants.EXTRA_TOAST, toast);
    }

    public static void handlerTid(Handler handler, String tid) {
        send(handler, UhfConstants.SEND_DATA, UhfConstants.EXTRA_TID_DATA, tid);
    }

    private static void send(Handler handler, int what, String key, String value) {
        // A null handler silently drops the value.
        if (handler == null) {
            return;
        }
        // obtainMessage takes a Message from the shared pool with this handler already set as its
        // target.
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString(key, value);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}

/*
 * Contract for an RFID reader module: setup through init and destroy, tag reading through
 * startRead and stopRead, a Handler and Context for output, and power control.
 */
package com.renbeto.uhf.www;

import android.content.Context;
import android.os.Handler;

public interface RfidManager {
    void startRead();
    void stopRead();
    void init();
    void destroy();
    void setHandler(Handler handler);
    Handler getHandler();
    void setContext(Context context);
    Context getContext();
    String getModuleName();//获取模块名称
    boolean powerOn();//上电。
    boolean powerOff();
    boolean powerOnStatus();
    boolean powerOffStatus();
}

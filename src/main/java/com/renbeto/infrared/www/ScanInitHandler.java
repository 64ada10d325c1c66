/*
 * Gathers scan-head results from several sources into one stream. init registers broadcast
 * receivers on the application context for the two MT90_IntentFilter actions, for the BwScanApi
 * scanner when it is detected, and for the UHF device's barcode scanner. Every decoded string
 * reaches onScanResult, which hands it to each registered listener. init works once until destroy
 * unregisters the receivers, closes the UHF scanner and clears the context, after which init can
 * run again.
 */
package com.renbeto.infrared.www;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.renbeto.infrared.www.MT90.MT90_IntentFilter;
import com.renbeto.infrared.www.MT90.ScanBroadcastReceiver;
import com.renbeto.infrared.www.bw.BwScanApi;
import com.renbeto.uhf.qrcode.BarcodeScanner;
import com.renbeto.uhf.qrcode.IBarcodeScanner;

import java.util.ArrayList;
import java.util.List;

import cn.valdafen.edm2.utils.GlobalData;

//PDA扫描头的统一入口：注册各厂家的扫描广播，把结果分发给当前监听的界面
public class ScanInitHandler implements ScanResultListener {
    private static ScanInitHandler instance;
    private final List<ScanResultListener> listeners = new ArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private Context context;

    public static ScanInitHandler getInstance() {
        if (instance == null) {
            instance = new ScanInitHandler();
        }
        return instance;
    }

    public void init(Activity activity) {
        // A non-null context marks the receivers as already registered, so repeated calls from
        // several activities do nothing.
        if (context != null) return;
        // The application context outlives any single activity, so the receivers stay registered
        // after the calling activity finishes.
        context = activity.getApplicationContext();
        IntentFilter filter = new IntentFilter(MT90_IntentFilter.IntentFilter);
        filter.addAction(MT90_IntentFilter.I6200S_IntentFilter);
        register(new ScanBroadcastReceiver(this), filter);
        if (BwScanApi.checkSupportCondition(context) == BwScanApi.CONDITION_SUPPORT_DETECT) {
            BwScanApi.enableScanner(context);
            register(new ExtraReceiver(BwScanApi.getExtraKeyScanText(context)),
                    new IntentFilter(BwScanApi.getActionScanSuccess(context)));
        }
        if (GlobalData.getInstance().isUhfDevice()) {
            IBarcodeScanner scanner = BarcodeScanner.getInstance();
            scanner.open(context);
            register(new ExtraReceiver(scanner.getBroadcastDataExtName()),
                    new IntentFilter(scanner.getBroadcastActionName()));
        }
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        //扫描广播来自系统扫描服务(其他应用)
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, filter);
        // Kept so that destroy unregisters exactly the receivers that were registered.
        receivers.add(receiver);
    }

    public void AddListner(ScanResultListener listener) {
        // Duplicate adds are ignored, so a listener hears each scan only once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void RemoveListner(ScanResultListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onScanResult(String result) {
        // Iterates over a copy so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (ScanResultListener listener : new ArrayList<>(listeners)) {
            listener.onScanResult(result);
        }
    }

    public void destroy() {
        if (context == null) return;
        for (BroadcastReceiver receiver : receivers) context.unregisterReceiver(receiver);
        receivers.clear();
        if (GlobalData.getInstance().isUhfDevice()) BarcodeScanner.getInstance().close(context);
        context = null;
    }

    private class ExtraReceiver extends BroadcastReceiver {
        private final String extra;

        ExtraReceiver(String extra) {
            this.extra = extra;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String result = intent.getStringExtra(extra);
            // Null or empty extras are dropped before they reach the listeners.
            if (result != null && !result.isEmpty()) onScanResult(result);
        }
    }
}

/*
 * Drives a UART UHF RFID reader through the vendor RFIDWithUHFUART API and passes each tag code
 * read to a Handler through UhfHandlerUtil. init opens the reader on a background thread and
 * broadcasts power-on. startRead installs an inventory callback and starts continuous inventory,
 * or calls init if no reader exists yet. stopRead removes the callback and stops inventory, and
 * destroy frees the reader on another thread. The Handler and Context must be set first, since
 * toasts, tag codes and broadcasts go through them.
 */
package com.renbeto.uhf.www;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class UhfInstance implements RfidManager {
    public RFIDWithUHFUART mReader;
    private ArrayList<HashMap<String, String>> tagList;
    private boolean loopFlag = false;//循环读取标签，开启标志
    private boolean initFlag = false;//初始化标志
    private Context mContext;
    private Handler mHandler;
    private HashMap<String, String> map;
    public static UhfInstance _instance;

    public UhfInstance() {
        tagList = new ArrayList<HashMap<String, String>>();
    }

    public static UhfInstance getInstance() {
        if (_instance == null) {
            _instance = new UhfInstance();
        }
        return _instance;
    }

    public static void destroyInstance() {
        _instance = null;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * 开始读取RFID标签，获取标签的EPC、RSSI、TID数据
     */
    public void startRead() {
        // With no reader yet, this only starts the asynchronous init, so startRead must be called
        // again after setup finishes before reading begins.
        if (this.mReader != null) {
            this.mReader.setInventoryCallback(new IUHFInventoryCallback() {
                @Override
                public void callback(UHFTAGInfo uhftagInfo) {
                    if (uhftagInfo == null) {
                        Log.v("UhfInstance", "res is null.");
                        return;
                    }
                    String epc = uhftagInfo.getEPC();
                    String rssi = uhftagInfo.getRssi();
                    String tid = uhftagInfo.getTid();

                    if (UhfConstants.RFIDResultType == UhfConstants.UhfResultType.TID) {
                        // In TID mode, an empty TID or a TID of 16 or 24 zero characters counts as
                        // absent, and the EPC is sent instead. For example, a tag with a
                        // 24-character zero TID and EPC E2801160 reports E2801160.
                        if (tid.length() == 0 || tid.equals("0000000000000000") || tid.equals("000000000000000000000000")) {
                            if (epc.length() != 0) {
                                UhfHandlerUtil.handlerTid(getHandler(), epc);
                            }
                        } else {
                            UhfHandlerUtil.handlerTid(getHandler(), tid);
                        }
                    } else if (UhfConstants.RFIDResultType == UhfConstants.UhfResultType.EPC) {
                        if (epc.length() != 0) {
                            UhfHandlerUtil.handlerTid(getHandler(), epc);
                        }

                    }

                    // This is logged for every non-null tag, including tags whose codes were not
                    // forwarded.
                    Log.i("UhfInstance", "TID:" + tid + " EPC:" + epc + " RSSI:" + rssi);


                }
            });
            InventoryParameter inventoryParameter = new InventoryParameter();
            // 创建 ResultData 对象，不返回相位
            InventoryParameter.ResultData resultData = new InventoryParameter.ResultData()
                    .setNeedPhase(false);

            // 将 ResultData 设置到 InventoryParameter 中
            inventoryParameter.setResultData(resultData);
            // On failure, inventory is stopped anyway and loopFlag stays false, so a later
            // stopRead does nothing.
            if (this.mReader.startInventoryTag(inventoryParameter)) {
                loopFlag = true;
                UhfHandlerUtil.handlerToast(getHandler(), "开始读取");
            } else {
                this.mReader.stopInventory();
                UhfHandlerUtil.handlerToast(getHandler(), "开启失败！SDK版本20241125");
            }
        } else {
            init();
        }
    }

    /**
     * 停止读取RFID标签，关闭循环读取标签
     */
    public void stopRead() {
        if (loopFlag) {
            UhfHandlerUtil.handlerToast(getHandler(), "停止读取");
            // The callback is cleared before inventory stops, and loopFlag is then reset so that
            // repeated stopRead calls are ignored.
            mReader.setInventoryCallback(null);
            mReader.stopInventory();
            loopFlag = false;
        }
    }


    @Override
    public void init() {
        // This returns early only after a successful init. initFlag is set on the background
        // thread, so a call made before that thread finishes starts another attempt.
        if (this.initFlag)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mReader = RFIDWithUHFUART.getInstance();
                    if (mReader != null) {
                        UhfHandlerUtil.handlerToast(getHandler(), "连接扫描组件...");
                        boolean res_init = mReader.init(mContext);
                        if (!res_init) {
                            UhfHandlerUtil.handlerToast(getHandler(), "RFID初始化失败...");
                        } else {
                            initFlag = true;
                        }
                        // EPC-and-TID mode is set and the power-on broadcast is sent whenever a
                        // reader object exists, whether or not init succeeded. A null Context
                        // makes sendBroadcast throw, and the catch below prints that exception.
                        mReader.setEPCAndTIDMode();
                        Intent intent = new Intent(UhfConstants.FILTER_POWER_STATUS);
                        intent.putExtra("isPowerOn", true);
                        getContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    public void destroy() {
        // Frees the reader off the calling thread and broadcasts power-off. mReader and initFlag
        // are left unchanged, so a later init returns at once if an earlier one succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mReader != null) {
                        mReader.free();
                        Intent intent = new Intent(UhfConstants.FILTER_POWER_STATUS);
                        intent.putExtra("isPowerOn", false);
                        getContext().sendBroadcast(intent);
                    }
                } catch (Exception e) {
                }

            }
        }).start();
    }

    @Override
    public String getModuleName() {
        return UhfConstants.TYPE_DEVICE_S800;
    }

    @Override
    public boolean powerOn() {
        // The power methods return fixed values: on and off always report true, and both status
        // queries report false.
        return true;
    }

    @Override
    public boolean powerOff() {
        return true;
    }

    @Override
    public boolean powerOnStatus() {
        return false;
    }

    @Override
    public boolean powerOffStatus() {
        return false;
    }
}

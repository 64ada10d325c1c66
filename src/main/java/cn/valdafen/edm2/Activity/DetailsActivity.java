/*
 * Hosts a web page in a WebView and bridges it to device features: the page calls
 * NativeInterface.Notify with a JSON command whose "type" selects an action, and native results go
 * back through CallJs as a JSON string passed to Interaction.Native2Js. The actions cover barcode,
 * UHF RFID and NFC reads, audio recording and upload, photo, video, album and file picking with
 * upload, and readings from a Bluetooth inspection sensor. Work that must touch views is routed
 * through mHandler message codes so it runs on the main thread. Flows that need a runtime
 * permission stop, and resume by request code in onRequestPermissionsResult, and child screens
 * report back by request code in onActivityResult. Bridge calls are honoured only while
 * isTrustedPage is set, which requires the current page's host to match the host of the start URL.
 */
package cn.valdafen.edm2.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jacky.watermarkcameralib.util.FileUtils;
import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.NFC.NfcUtil;
import cn.valdafen.edm2.Activity.NFC.OnNfcResultListener;
import cn.valdafen.edm2.Activity.SensorActivity.SensorScanActivity;
import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.sensor.BleDeviceInfo;
import cn.valdafen.edm2.bean.sensor.InspectionData;
import cn.valdafen.edm2.hardware.sensor.ISensorListener;
import cn.valdafen.edm2.hardware.sensor.InspectionSensorManager;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.speechtotext.EditContentActivity;
import cn.valdafen.edm2.uhf.UHFActivity;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.FileUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.JsonAnalysisUtil;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.Scancm60Util;
import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.WaterMask;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.MediaLoader;
import cn.valdafen.edm2.view.RecordDialog.MusicPlayerDialog;
import cn.valdafen.edm2.view.RecordDialog.RecordDialog;

import com.dawn.decoderapijni.SoftEngine;
import com.dothantech.lpapi.LPAPI;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.renbeto.infrared.www.ScanInitHandler;
import com.renbeto.infrared.www.ScanResultListener;
import com.renbeto.uhf.www.UhfHandlerUtil;
import com.renbeto.uhf.www.UhfInstance;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.AlbumMultipleWrapper;
import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.VideoCameraWrapper;
import com.yanzhenjie.album.api.widget.Widget;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.devilsen.czxing.code.BarcodeFormat;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * The listener interfaces let this one activity receive infrared scan results, recording
 * completion, NFC tags and inspection sensor data. Each path ends by building a JSON object and
 * handing it to CallJs, so the page is the single consumer of every native event.
 */
public class DetailsActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, RecordDialog.RecordListener, ScanResultListener, OnNfcResultListener, ISensorListener {

    private static String TAG = "DetailsActivity";
    /**
     * Assigned in initWebView before anything else uses it; every CallJs, injected script and back
     * navigation goes through this view.
     */
    private WebView mView;
    private TextView tv_title;
    private Button btn_title;
    private TextView tv_log;
    private ScrollView scroll_view_log;
    private ImageView iv_back_title,btn_add;
    //nfc
    private NfcUtil nfcUtil = new NfcUtil();

    /**
     * Holds the explanation dialog shown while a permission request is pending.
     * onRequestPermissionsResult dismisses it whatever the outcome, and only one reference is
     * kept, so a newer request replaces the older dialog in this slot.
     */
    private AlertDialog permissPopup = null;
    /**
     * Start URL taken from the launching intent. initWebView may append a timestamp parameter to
     * it, and isSameHost uses its host as the reference for deciding which pages may call the
     * bridge and use geolocation.
     */
    private String mUrl = null;
    private String mTitle = "";

    /**
     * Set to true when onReceivedHttpError swaps a failed main page for about:blank.
     */
    private boolean isLoadError = false;

    /**
     * Volatile because onPageStarted writes it on the UI thread while the bridge methods, which
     * the WebView calls on its own background thread, read it.
     */
    private volatile boolean isTrustedPage = false;

    /**
     * Tag IDs already reported to the page during the current UHF read session; handler code 1005
     * empties it, so after reading is restarted the same tag is reported again.
     */
    private ArrayList<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
    /**
     * Read once in onCreate; initview and the bridge use this cached value, while a few places ask
     * GlobalData directly again.
     */
    private boolean isUhfDevice = false;

    // 打印机控制类
    private LPAPI mPrinter;

    /**
     * The first type 13 command from the page starts UHF reading and shows the title button; every
     * later one only toggles the title through handler code 0.
     */
    private boolean isFirstLoadFinished = true;

    /**
     * Set by page command 28. finishbyresult then returns refreshh5=true, and the opener, which
     * started this screen with code 109, forwards that to its own page as type 14.
     */
    private boolean pre_page_refresh = false;

    // 5.0以上用，保存h5的相机传参
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Raw JSON of the last type 22 command. openCamareByParam reads "type" and "cameraType" from
     * it and openCamare passes it to the watermark step. An empty value means the capture came
     * from a page file input with no parameters, which shows the default menu.
     */
    private String cacheparam = "";


    /**
     * Sensor connection state as last reported through OnRecvData type 0. 11 is set locally while
     * the location permission dialog is open and blocks startProcessing; 3 means readings may be
     * requested; 1 ends the current item; disConnectInspection resets it to 0.
     */
    private int inspectionState = 0;
    private Thread processingThread;

    /**
     * Pending inspection commands (page type 30). The head is the item being measured and stays
     * queued until startNextProcessing polls it, so size 1 while connected means the sensor has
     * exactly one job.
     */
    private final BlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
    /**
     * True from the start of a sensor connection attempt until disConnectInspection; while true,
     * new items reuse the open connection instead of reconnecting.
     */
    private boolean isProcessing = false;
    /**
     * Number of samples gathered for the current averaged reading; calcInspectValue acts only when
     * it reaches exactly 5.
     */
    private int inspectIndex = 0;
    /**
     * unique_id of the head command, echoed in the type 15 result so the page can match answers to
     * requests.
     */
    private String unique_id = "";
    /**
     * Samples for the current reading: data1 holds temperature, acceleration or displacement,
     * data2 holds laser point values for temperature only.
     */
    private ArrayList<Double> data1 = new ArrayList<>();
    private ArrayList<Double> data2 = new ArrayList<>();

    /**
     * Called from the bridge thread by Notify type 30. The queue is an unbounded
     * LinkedBlockingQueue, so put does not wait for space; the interrupt is rethrown unchecked.
     * startProcessing then decides whether this item can begin now.
     */
    public void addMessage(String message) {
        try {
            messageQueue.put(message);
            RenbetoLoger.e(TAG, "ZC message queue size is : " + messageQueue.size());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        startProcessing();
    }

    /**
     * Synchronized because it is entered from the bridge thread, from handler callbacks and from
     * the permission result. It does nothing when the queue is empty or a permission dialog is
     * open, asks for location permission when absent, connects when no connection is active, and
     * otherwise starts a reading only if the new item is the sole one; with more items the head is
     * already being measured and the rest wait.
     */
    private synchronized void startProcessing() {
        if (messageQueue.isEmpty()) {
            return;
        }

        if (inspectionState == 11) {
            return;
        }

        // The request uses code 113; onRequestPermissionsResult clears state 11 and, when granted,
        // calls startProcessing again so the queued item is not lost.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            inspectionState = 11;
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.location_title), getString(R.string.location_text));
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    113);
            return;
        }

        if (!isProcessing) {
            isProcessing = true;
            RenbetoLoger.e(TAG, "startProcessing is : " + messageQueue.size());
            startInspection();
            // showCircleDialog creates a spinner only if none is open; the first state callback
            // from the sensor or a disconnect closes it.
            showCircleDialog(getString(R.string.location_text));
        } else if (messageQueue.size() == 1) {
            postGetInspectionData(200);
        }
    }

    /**
     * Drops the finished head and moves to the next item. After a disconnect (state 1) it
     * reconnects through startProcessing; while still connected it schedules the next reading,
     * which returns at once if the queue is now empty and leaves the connection open for later
     * commands.
     */
    private synchronized void startNextProcessing() {
        messageQueue.poll();
        if (!isProcessing) {
            startProcessing();
        } else {
            postGetInspectionData(200);
        }
    }


    /**
     * Tag values for btn_title, loaded from string resources in initview; the click handler
     * compares the tag with TAG_START to choose between handler codes 1004 (start reading) and
     * 1005 (stop).
     */
    private String TAG_START;
    private String TAG_PAUSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An IllegalStateException from Album.initialize is ignored so that creating the activity
        // continues, for example when a nested page opens another instance.
        try {
            Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(new MediaLoader()).build());
        }catch (IllegalStateException e){
            ;
        }
        setContentView(R.layout.activity_project_list);
        // Cached before init because initview reads isUhfDevice to choose button labels and
        // listeners.
        isUhfDevice = GlobalData.getInstance().isUhfDevice();
        init();

        if(isUhfDevice) {
            // Gives the UHF library this activity's handler, so reader events arrive as messages
            // such as 1001 with a "tid_data" string or 1002 with a "toast" text.
            UhfInstance.getInstance().setHandler(mHandler);
        }

        // Registered with the app's activity list here and removed again in onDestroy.
        ActivityManager.getInstance().addActivity(this);
    }

    private void init(){
        initData();
        initview();
    }

    private void initData(){
        Intent intent = getIntent();
        // A missing "detail" extra leaves mUrl null, and initWebView then configures nothing and
        // loads no page.
        DetailEntity detail = (DetailEntity)intent.getSerializableExtra("detail");
        if (detail != null) {
            mUrl = detail.getDetailUrl();
            mTitle = detail.getDetailTitle();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC tag intents delivered to the running activity are passed to nfcUtil, which reports
        // tag IDs back through onNfcResult.
        nfcUtil.onNewIntent(this, intent);
    }

    private void initview(){

        // Both tags must be loaded before any click, because the title button's click handler
        // compares against them.
        TAG_START = this.getString(R.string.start);
        TAG_PAUSE = this.getString(R.string.pause);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(mTitle);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setTextSize(18);
        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_log = findViewById(R.id.tv_log);
        scroll_view_log = findViewById(R.id.scroll_view_log);
        // The log area stays hidden, although scan, RFID and toast handlers keep appending lines
        // to tv_log.
        scroll_view_log.setVisibility(View.GONE);

        btn_add = findViewById(R.id.btn_add);
        // On UHF devices the add button opens the popup with scan and induction entries; on other
        // devices it becomes a scan icon that goes straight to the camera scanner.
        if(GlobalData.getInstance().isUhfDevice()){
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu();
                }
            });
        }else {
            btn_add.setImageResource(R.mipmap.saoma_white);
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartScan();
                }
            });
        }

        btn_title = findViewById(R.id.btn_title);
        if (isUhfDevice) {
            btn_title .setText(getString(R.string.induction_off));
        } else {
            btn_title .setText(getString(R.string.scan));
        }

        btn_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUhfDevice) {
                    // The button stays disabled until mHandler runs 1004 or 1005, both of which
                    // re-enable it, so repeated taps cannot queue several power changes.
                    btn_title.setEnabled(false);
                    if(v.getTag().equals(TAG_START))
                        mHandler.sendEmptyMessage(1004);
                    else
                        mHandler.sendEmptyMessage(1005);
                } else {
                    StartScan();
                }
            }
        });

        // Runs last so that the title and button views already exist when page callbacks start
        // using them.
        initWebView();
    }


    /**
     * Handles page command 23, whose whole JSON arrives here through handler code 3. Fields that
     * fail to parse stay empty strings. The intent goes to one fixed package with type
     * "text/card"; the subject is set only for a non-empty title, and the complete raw JSON
     * travels as EXTRA_TITLE alongside the content text.
     */
    private void ShareDetailUrl(String data){
        Intent shareIntent = new Intent();
        String title="";
        String content = "";
        String action = "";
        String param = "";

        JSONObject object = JSONObject.fromObject(data);
        try {
            title = JsonAnalysisUtil.getString(object, "title");
            content = JsonAnalysisUtil.getString(object, "content");
            action = JsonAnalysisUtil.getString(object, "action");
            param = JsonAnalysisUtil.getString(object, "param");
        } catch (Exception e) {
            e.printStackTrace();
        }

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/card");
        if(!title.isEmpty())
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent. EXTRA_TITLE, data);
        shareIntent.setPackage("com.farsunset.lvxin.pro");
        startActivity(Intent.createChooser(shareIntent, "Select"));
    }

    private void GetGPSInfo(){
    }

    /**
     * Shows the camera explanation dialog when permission is absent and then starts the scanner
     * with id 101; the scanner reports through onScanResultListener, and doScanResult maps id 101
     * to a type 1 message.
     */
    private void StartScan(){

        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.scan_text));
        }
        ScanUtil.startScan(this, 101, onScanResultListener);
    }


    private void startNFC(){
    }

    /**
     * With permission, opens RecordDialog sized to the display width, which calls stopRecord when
     * done. Without it, requests code 112, and a grant re-enters this method from
     * onRequestPermissionsResult.
     */
    private void StartRecord(){

        if (!PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.audio_title), getString(R.string.audio_text));
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    112);
        } else {
            new RecordDialog(this, getWindowManager().getDefaultDisplay().getWidth(), this).showDialog();
        }
    }

    /**
     * Reached from page command 25 through handler code 6; replies with type 10 and the logged-in
     * user's auth key.
     */
    private void getAuthKey(){

        JSONObject obj = new JSONObject();
        obj.put("type", 10);
        obj.put("authkey", UserLogonInfo.getInstance().getAuthKey());

        CallJs(10,obj.toString());

    }

    private boolean isSameHost(String url) {
        if (url == null || mUrl == null) return false;
        String host = Uri.parse(mUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void initWebView() {
        mView = findViewById(R.id.wb_details);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Nothing is configured or loaded when there is no URL, so the WebView stays blank.
        if(!StringUtils.isEmpty(mUrl)) {
            //加载需要显示的网页

            WebSettings settings = mView.getSettings();
            //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true); //支持缩放
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            // File access stays on for the WebView, while file URLs are blocked from reading other
            // files or other origins through the two settings that follow.
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);//js跨域
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setSaveFormData(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setGeolocationEnabled(true);

            mView.setBackgroundResource(R.color.transparent);
            // The page reaches the inner JavascriptInterface object as window.NativeInterface; on
            // current Android only methods carrying the @JavascriptInterface annotation are
            // callable from script.
            mView.addJavascriptInterface(new JavascriptInterface(getApplicationContext(), this), "NativeInterface");
            mView.setWebChromeClient(new DetailsActivity.MyWebChromeClient());
            mView.setWebViewClient(new DetailsActivity.MyWebViewClient());
            mView.setDownloadListener(new DetailsActivity.MyWebViewDownLoadListener());
            settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认的缓存使用模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed content is refused, so http resources inside an https page do not load.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            // Only URLs that already have a query string get "&testtimestamp=" plus the current
            // time in "yyyy-MM-dd HH:mm:ss", making each load's URL differ; URLs without "?" load
            // unchanged. The time text, including its space and colons, is appended as is.
            if (mUrl.contains("?")){
                StringBuilder url_builder = new StringBuilder();
                url_builder.append(mUrl).append("&testtimestamp=");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                url_builder.append(str);
                mUrl = url_builder.toString();
            }
            RenbetoLoger.e(TAG, "load url: "+mUrl);
            try {
                // The printer instance is bound to the WebView; if creation throws, mPrinter stays
                // null and onDestroy skips quit.
                mPrinter = LPAPI.Factory.createInstance(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mView.loadUrl(mUrl);
        }
    }

    /**
     * Injected after every page finish. The script builds one comma-joined list of all image
     * sources, with a trailing comma, and every image click passes that whole list to openImage.
     * Example: two images a and b give "a,b,". Images added to the page after injection get no
     * handler.
     */
    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        mView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\");"
                + "var imgurl=''; "
                + "for(var i=0;i<objs.length;i++)  "
                + "{imgurl+=objs[i].src+',';"
                + "    objs[i].onclick=function()  "
                + "    {"
                + "          window.NativeInterface.openImage(imgurl);"
                + "      }  "
                + "}" + "})()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press, not key repeats, triggers a decode on the SoftEngine scanner; the
        // event is still passed to the superclass either way.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_SOFT_LEFT:
                    SoftEngine.getInstance().StartDecode();
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without a pending refresh the activity finishes with the default cancelled result, so the
     * opener's code 109 branch sends nothing to its page.
     */
    public void finishbyresult(){
        if(pre_page_refresh){
            Intent intent = new Intent();
            intent.putExtra("refreshh5",true);
            setResult(RESULT_OK, intent);
            RenbetoLoger.e(TAG, "通知上一页面刷新！！！");

            pre_page_refresh = false;
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // When the WebView has history the page decides what Back means: backButtonPressed sends
        // type 7 and the CallJs callback navigates, finishes or does nothing according to the
        // page's answer.
        if (mView.canGoBack()) {
            backButtonPressed();
        }
        else {
            finishbyresult();
        }
    }

    /**
     * Going back also stops UHF reading when the reader is powered, so the previous page does not
     * keep receiving tags.
     */
    public void doGoBack(){
        mView.goBack();
        if (!UhfInstance.getInstance().powerOffStatus()) {
            mHandler.sendEmptyMessage(1005);
        }
    }

    /**
     * Results from the infrared scan engine. After interceptResult, an empty result is dropped;
     * otherwise the page gets type 1 with the code.
     */
    @Override
    public void onScanResult(String content) {
        RenbetoLoger.e(TAG, "onResult s:" + content);
        content = ScanUtil.interceptResult(content);
        if (StringUtils.isEmpty(content)) {
            return;
        }

        JSONObject obj = new JSONObject();
        obj.put("type", 1);
        obj.put("code", content);
        RenbetoLoger.e(TAG, "扫描结果为 obj：" + obj.toString());
        CallJs(1, obj.toString());

    }

    @Override
    public void onNfcResult(String tid) {
        // NFC tag IDs reuse the code 104 path of doScanResult, which sends type 9 and logs the
        // JSON line.
        doScanResult(tid, 104);
    }

    protected void startInspection() {
        if (connectingDev != null) {
            RenbetoLoger.e(TAG, "ZC startInspection : " + connectingDev.toString());
        }

        // The state machine continues asynchronously: the device connection happens in
        // connectBindDevice and results arrive in OnRecvData.
        initAndConnectInspection();

    }

    protected void initAndConnectInspection() {
        RenbetoLoger.e(TAG, "InspectionSensor initAndConnectInspection ");

        // The sensor manager is initialised once per process; later calls only register this
        // listener again.
        if (!InspectionSensorManager.GetInstance().IsInit())
        {
            RenbetoLoger.e(TAG, "InspectionSensor initAndConnectInspection Need init!");
            InspectionSensorManager.GetInstance().Init(this);

        }

        try {
            RenbetoLoger.e(TAG, "InspectionSensor initAndConnectInspection AddListener!");
            InspectionSensorManager.GetInstance().getSensor().AddListener(this);
            // Connection runs 100 ms later on the main thread through handler code 8; if
            // registering the listener throws, nothing is posted.
            postConnectBindDevice(100);
        } catch (Exception e) {
            RenbetoLoger.e(TAG, "InspectionSensor initAndConnectInspection FAILED!");
            e.printStackTrace();
            return;
        }



    }

    /**
     * Ends the sensor session: unregisters, disconnects and resets connectingDev, isProcessing and
     * inspectionState so the next startProcessing begins a fresh connection. Called from onPause
     * and when the sensor reports state 1.
     */
    protected void disConnectInspection() {
        RenbetoLoger.e(TAG, "InspectionSensor disConnectInspection ");
        try {
            InspectionSensorManager.GetInstance().getSensor().RemoveListener(this);
            InspectionSensorManager.GetInstance().getSensor().DisConnect();
        } catch (Exception e) {
            RenbetoLoger.e(TAG, "InspectionSensor disConnectInspection Exception!");
            e.printStackTrace();
        }

        connectingDev = null;
        isProcessing = false;
        inspectionState = 0;
        closeCircleDialog();
    }

    protected void getInspectionData(int type) {

        // Without a chosen device no request is sent, so a reading can only follow a successful
        // connectBindDevice.
        if (connectingDev == null)
            return;

        RenbetoLoger.e(TAG, "点检仪获取数据 type = " + type);
        // Each code maps to one sensor request; the answer comes back to OnRecvData with the same
        // code as its type, and unknown codes are ignored.
        switch (type) {
            case CODE_VERSION:
                InspectionSensorManager.GetInstance().getSensor().GetVersion();
                break;

            case CODE_ELECTRICITY:
                InspectionSensorManager.GetInstance().getSensor().GetElectricity();
                break;

            case CODE_TEMPERATURE:
                InspectionSensorManager.GetInstance().getSensor().GetTemperature();
                break;

            case CODE_ACCELERATION:
                InspectionSensorManager.GetInstance().getSensor().GetAcceleration();
                break;

            case CODE_SPEED:
                InspectionSensorManager.GetInstance().getSensor().GetSpeed();
                break;

            case CODE_DISPLACEMENT:
                InspectionSensorManager.GetInstance().getSensor().GetDisplacement();
                break;

            case CODE_REVOLUTION:
                InspectionSensorManager.GetInstance().getSensor().GetRevolution();
                break;

            default:
                break;
        }
    }

    protected void postConnectBindDevice(int delay_mills) {
        Message msg = new Message();
        Bundle data = new Bundle();
        msg.what = 8;
        // what 8 makes mHandler call connectBindDevice on the main thread after the given delay.
        mHandler.sendMessageDelayed(msg, delay_mills);
        RenbetoLoger.e(TAG, "postConnectBindDevice ");
    }

    /**
     * The bound device picked by connectBindDevice; getInspectionData sends nothing while it is
     * null.
     */
    private BleDeviceInfo connectingDev;

    /**
     * Reads the stored device type and, when it is 0 or more, the stored JSON array of devices for
     * that type, then connects to the first entry whose bind flag is true and returns. With no
     * stored type, an empty list or no bound entry, it opens SensorScanActivity so the user can
     * choose a device.
     */
    private void connectBindDevice() {

        int device_type = SharedPreUtil.getInspectionDeviceType(this);

        if (device_type >=0) {
            String list = SharedPreUtil.getInspectionDevices(this, device_type);
            if (!list.isEmpty()) {
                // The stored list is parsed with Gson and each element is mapped to BleDeviceInfo
                // in turn, stopping at the first bound one.
                JsonArray ja = JsonParser.parseString(list).getAsJsonArray();
                if (ja != null) {
                    Iterator iter = ja.iterator();
                    while (iter.hasNext()) {
                        JsonElement item = (JsonElement) iter.next();
                        Gson gson = new Gson();
                        BleDeviceInfo bleDeviceInfo = gson.fromJson(item, BleDeviceInfo.class);
                        if (bleDeviceInfo.getBind()) {
                            connectingDev = bleDeviceInfo;
                            RenbetoLoger.e(TAG, "点检仪开始连接 " + bleDeviceInfo.getAddress() + " name : "+bleDeviceInfo.getName());
                            InspectionSensorManager.GetInstance().getSensor().Connect(bleDeviceInfo.getName(), bleDeviceInfo.getAddress());
                            return;
                        }

                    }
                }

            }
        }

        Intent intent = new Intent(this, SensorScanActivity.class);
        // Opening the scan screen pauses this activity, and onPause clears the queue and
        // disconnects, so pending inspection commands are dropped at that point.
        startActivity(intent);
    }

    /**
     * One dialog reference shared by the inspection spinner and the upload progress in SavePic;
     * null means this code has no dialog open.
     */
    private DialogUtil dialogUtil;
    /**
     * The message only applies when a new dialog is created; while one is open, calls do nothing.
     */
    private void showCircleDialog(String msg){
        if(dialogUtil == null){
            dialogUtil = new DialogUtil(this);
            dialogUtil.createCircleLoadingDialog(msg);

        }
    }

    private void closeCircleDialog(){
        if(dialogUtil != null){
            dialogUtil.closeCircleLoadingDialog();
            // Clearing the reference lets the next showCircleDialog create a fresh dialog.
            dialogUtil = null;
        }
    }


    /**
     * Prepares the reading for the queue head without removing it: resets the sample counters so
     * values from different items never mix, stores the head's unique_id and posts handler code 7
     * with its "datatype" after the delay. Handler code 7 ignores a type of 0.
     */
    protected void postGetInspectionData(int delay_mills) {

        inspectIndex = 0;
        data1.clear();
        data2.clear();

        if (messageQueue.isEmpty()) {
            return;
        }

        String message = messageQueue.peek();
        if (StringUtils.isEmpty(message)) {
            return;
        }

        JSONObject object = JSONObject.fromObject(message);
        if (object == null) {
            return;
        }

        int type = JsonAnalysisUtil.getInt(object, "datatype");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("type", type);
        unique_id = JsonAnalysisUtil.getString(object, "unique_id");
        msg.setData(data);
        msg.what = 7;
        mHandler.sendMessageDelayed(msg, delay_mills);
        RenbetoLoger.e(TAG, "getInspectionData delayed tye : " + type);
    }


    /**
     * Runs only when exactly five samples are stored. Temperature and laser point are averages of
     * the five samples, formatted with one and two decimals; acceleration and displacement use
     * only the fifth sample. Example: temperatures 20.1, 20.3, 20.2, 20.4 and 20.0 sum to 101.0
     * and give "20.2". The "#.0" pattern drops a leading zero, so 0.5 becomes ".5".
     */
    private void calcInspectValue(int type, JSONObject obj) {
        if (inspectIndex != 5)
            return;

        switch (type) {
            case CODE_TEMPERATURE:
            {
                double temperature = 0.00;
                double laserpoint = 0.00;

                for (double value : data1) {
                    temperature += value;
                }
                temperature /= 5;

                for (double value : data2) {
                    laserpoint += value;
                }
                laserpoint /= 5;

                DecimalFormat temp = new DecimalFormat("#.0");
                DecimalFormat point = new DecimalFormat("#.00");
                String temp_str = temp.format(temperature);
                String point_str = point.format(laserpoint);

                obj.put("temperature",temp_str);
                obj.put("laserpoint",point_str);
            }
            break;
            case CODE_ACCELERATION:
                obj.put("acceleration", data1.get(4));
                break;
            case CODE_DISPLACEMENT:
                obj.put("displacement", data1.get(4));
            default:
                break;
        }

        // Counters are reset after use so the next reading for the same item type starts again
        // from zero.
        inspectIndex = 0;
        data1.clear();
        data2.clear();
    }

    /**
     * Sensor callback. Type 0 carries the connection state, type 1 is ignored and every other type
     * is a data code matching getInspectionData. Averaged codes request another sample until five
     * have arrived, and only then is one type 15 message sent to the page and the queue advanced.
     */
    @Override
    public void OnRecvData(int type, Object value) {

        RenbetoLoger.e(TAG, "InspectionSensor OnRecvData: type is " + type);
        if (type == 0)
        {
            closeCircleDialog();

            // Once state 3 has been reached, further state reports are ignored until
            // disConnectInspection resets the state, so a repeated ready report cannot schedule a
            // second reading.
            if (inspectionState == 3) {
                return;
            }
            inspectionState = (int)value;
            RenbetoLoger.e(TAG, "InspectionSensor TYPE_STATE is " + inspectionState);
            if (inspectionState == 1) {
                // State 1 ends the item without sending a result: the session is torn down and
                // startNextProcessing removes the head and reconnects for any remaining item.
                disConnectInspection();
                startNextProcessing();
            } else if (inspectionState == 3) {
                // State 3 waits one second before the first reading request.
                postGetInspectionData(1000);
            }
            return;
        }
        if (type == 1) {
            return;
        }

        // 处理数据
        InspectionData data = (InspectionData) value;
        JSONObject object = new JSONObject();
        object.put("type", 15);
        object.put("code", type);
        // unique_id is added only when the command carried one; the key names in data_obj are sent
        // exactly as spelled here.
        if (!unique_id.isEmpty()) {
            object.put("unique_id", unique_id);
        }

        JSONObject data_obj = new JSONObject();

        switch (type) {
            case CODE_VERSION:
                data_obj.put("version", data.getVersiong());
                break;
            case CODE_ELECTRICITY:
                data_obj.put("electrictity", data.getElectricity());
                break;

            case CODE_TEMPERATURE:
                data1.add(data.getTemperature());
                data2.add(data.getLaserPoint());
                inspectIndex += 1;
                if (inspectIndex == 5) {
                    calcInspectValue(type, data_obj);
                } else {
                    // Fewer than five samples: the next sample is requested immediately and the
                    // method returns without sending anything.
                    getInspectionData(type);
                    return;
                }
                break;

            case CODE_ACCELERATION:
                data1.add(data.getAcceleration());
                inspectIndex += 1;
                if (inspectIndex == 5) {
                    calcInspectValue(type, data_obj);
                } else {
                    getInspectionData(type);
                    return;
                }
                break;

            case CODE_SPEED:
                data_obj.put("speed", data.getSpeed());
                break;

            case CODE_DISPLACEMENT:
                data1.add(data.getDisplacement());
                inspectIndex += 1;
                if (inspectIndex == 5) {
                    calcInspectValue(type, data_obj);
                } else {
                    getInspectionData(type);
                    return;
                }
                break;

            case CODE_REVOLUTION:
                data_obj.put("revolution", data.getRevolution());
                break;

            default:
                // Unknown data codes return without sending a result or advancing the queue.
                return;
        }

        object.put("data", data_obj);
        RenbetoLoger.e(TAG, "点检仪数据 obj：" + object.toString());
        CallJs(15, object.toString());

        // The head is removed only after its result has been sent, and the next item starts on the
        // same connection.
        startNextProcessing();
    }


    /**
     * Called from the bridge thread by page command 10, so the view change is handed to handler
     * code 0 on the main thread with the "ishide" flag in the bundle.
     */
    public void handleShowAddBtn(int isHide) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("ishide", isHide);
        message.setData(data);
        message.what = 0;
        mHandler.sendMessage(message);

    }

    /**
     * RecordDialog callback. The inner object is serialised to a string first, so the page
     * receives type 3 whose "code" is itself JSON text holding filename and duration.
     */
    @Override
    public void stopRecord(String filePath, int mStartPlayTime) {
        JSONObject obj1 = new JSONObject();
        obj1.put("filename", filePath);
        obj1.put("duration", mStartPlayTime);
        JSONObject obj = new JSONObject();
        obj.put("type", 3);
        obj.put("code", obj1.toString());
        RenbetoLoger.e(TAG, "recordCall obj：" + obj.toString());
        CallJs(3, obj.toString());
    }

    /**
     * Uploads the fixed temporary recording with the user's unit and token. On server code 0 the
     * returned id has commas and semicolons removed, is sent as type 4, and the temporary file is
     * deleted. A failed request or a missing file sends "-1"; a non-zero server code sends
     * nothing.
     */
    private void uploadRecord() {
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        try {
        params.put("file", new File(RecordDialog.AudioRecordFilePath +"temporaryRecord.mp3"));

            params.put("unit_id", UserLogonInfo.getInstance().getUnitNo());
            params.put("token", UserLogonInfo.getInstance().getToken());

            client.post(ApiUtil.getSaveUploadFileUrl(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    try {
                        JSONObject object = JSONObject.fromObject(result);
                        int code = JsonAnalysisUtil.getInt(object, "code");
                        if (code == 0) {
                            String id = JsonAnalysisUtil.getString(object, "data");
                            id = id.replace(",","").replace(";","");
                            uploadRecordResult(id);
                            FileUtil.deleteFile(RecordDialog.AudioRecordFilePath+"temporaryRecord.mp3");

                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    uploadRecordResult("-1");
                }
            });
        } catch (FileNotFoundException e) {
            uploadRecordResult("-1");
        }
    }

    /**
     * Sends type 4 with either the uploaded file id or "-1".
     */
    private void uploadRecordResult(String filename) {
        JSONObject obj = new JSONObject();
        obj.put("type", 4);
        obj.put("code", filename);
        RenbetoLoger.e(TAG, "uploadRecordResult obj：" + obj.toString());
        CallJs(4, obj.toString());
    }

    /**
     * The page's answer to type 7 is handled in the CallJs callback, which is the only type whose
     * return value is acted on.
     */
    private void backButtonPressed() {
        JSONObject obj = new JSONObject();
        obj.put("type", 7);
        RenbetoLoger.e(TAG, "backButtonPressed obj：" + obj.toString());
        CallJs(7, obj.toString());
        RenbetoLoger.e(TAG, "backButtonPressed end");
    }

    //使用水印相机后返回
    private void callWatermarkCarema(String content){

        JSONObject obj = new JSONObject();
        obj.put("type", 12);
        obj.put("code", content);
        RenbetoLoger.e(TAG, "callWatermarkCarema obj：" + obj.toString());
        CallJs(12, obj.toString());
        RenbetoLoger.e(TAG, "notify_watermark_carema end");
    }

    /**
     * Checks camera permission (code 105), then storage (code 106); each stops here, and a grant
     * re-enters this method. A timestamped path is built only to make sure the work directory
     * exists. Empty cacheparam shows the photo, video and album menu; command type 29 uses the
     * bit-flag menu; otherwise cameraType 1 opens the camera, 2 opens video and anything else
     * shows the menu with a file entry only for 4.
     */
    private void openCamareByParam(Context context) {

        if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.carema_text));
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA},
                    105);
            return;
        }

        // The first entry of getExternalFilesDirs is the app's directory on primary external
        // storage; all captured and copied media go into its windasoft subfolder.
        String path = ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0].getAbsolutePath();
        path += "/windasoft/";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        String filePath = (new StringBuilder()).append(path).append(str).toString();
        File tempFile = new File(filePath);
        if(!tempFile.getParentFile().exists())
            tempFile.getParentFile().mkdirs();

        if(!PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) || !PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.storage_title), getString(R.string.storage_text));
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    106);
            return;
        }

        if(cacheparam.isEmpty()){
            showCaptionAndAlbum(this, 3);
        }else{
            JSONObject object = JSONObject.fromObject(cacheparam);
            int type = JsonAnalysisUtil.getInt(object, "type");
            int camera_type = JsonAnalysisUtil.getInt(object, "cameraType");
            if(type == 29){
                showNewCaptionAndAlbum(this, camera_type);
            }else{
                if(camera_type == 1){
                    openCamare(context);
                }else if(camera_type == 2){
                    openVideo(this);
                } else {
                    showCaptionAndAlbum(this, camera_type);
                }
            }
        }
    }

    /**
     * Photo capture to windasoft/<yyyyMMddHHmmss>.JPEG, so two photos taken in the same second
     * share a name. Permissions are checked again here because onShowFileChooser calls this
     * directly for capture inputs. The result gets a compression quality, a watermark built from
     * cacheparam, and is then passed to uploadPicture.
     */
    private void openCamare(Context context){
        String path = ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0].getAbsolutePath();
        path += "/windasoft/";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        str += ".JPEG";
        String filePath = (new StringBuilder()).append(path).append(str).toString();
        File tempFile = new File(filePath);
        if(!tempFile.getParentFile().exists())
            tempFile.getParentFile().mkdirs();

        if(!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.carema_text));
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA},
                    105);
            return;
        }

        if(!PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) || !PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.storage_title), getString(R.string.storage_text));
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    106);
            return;
        }

        ImageCameraWrapper imageCameraWrapper = Album.camera(context).image();

        imageCameraWrapper
                .filePath(filePath)
                .onResult(new Action<String>()
                {
                    @Override
                    public void onAction(@NonNull String result)
                    {
                        int quality = GlobalData.getInstance().getCompressQuality(result);
                        WaterMask.AddMultiWatermark(context, cacheparam, result, false, quality);
                        uploadPicture(result);

                    }
                })
                .onCancel(new Action<String>()
                {
                    @Override
                    public void onAction(@NonNull String result)
                    {
                        UIHelper.showToast(context, getString(R.string.cancel_photo));
                        // Cancel clears any pending file chooser callback so the page's file input
                        // can be used again.
                        cancelCaption();
                    }
                })
                .start();
    }

    /**
     * A pending WebView chooser callback receives the single file URI and is cleared, since it may
     * be answered only once; without one the file is uploaded through SavePic and its id reaches
     * the page as type 12.
     */
    private void uploadPicture(String filePath){
        if (uploadMessageAboveL != null) {
            Uri[] results = new Uri[1];
            Uri uri = Uri.fromFile(new File(filePath));
            results[0] = uri;
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }else{
            SavePic(filePath);
        }

    }

    /**
     * Video capture to windasoft/<yyyyMMddHHmmss>.mp4. It also needs audio permission, requested
     * with code 111; a grant re-enters openCamareByParam, which comes back here when cameraType is
     * 2. The recorded file goes to uploadPicture without a watermark.
     */
    private void openVideo(Context context){
        String path = ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0].getAbsolutePath();
        path += "/windasoft/";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        str += ".mp4";
        String filePath = (new StringBuilder()).append(path).append(str).toString();
        File tempFile = new File(filePath);
        if(!tempFile.getParentFile().exists())
            tempFile.getParentFile().mkdirs();


        if(!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.carema_text));
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA},
                    105);
            return;
        }

        if(!PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) || !PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.storage_title), getString(R.string.storage_text));
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    106);
            return;
        }

        if(!PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.audio_title), getString(R.string.audio_text));
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    111);
            return;
        }

        VideoCameraWrapper videoCameraWrapper = Album.camera(context).video();

        videoCameraWrapper
                .filePath(filePath)
                .onResult(new Action<String>()
                {
                    @Override
                    public void onAction(@NonNull String result)
                    {
                        uploadPicture(result);

                    }
                })
                .onCancel(new Action<String>()
                {
                    @Override
                    public void onAction(@NonNull String result)
                    {
                        UIHelper.showToast(context, getString(R.string.cancel_video));
                        cancelCaption();
                    }
                })
                .start();
    }

    /**
     * Multi-select gallery of up to nine items in three columns with a camera tile, coloured with
     * the app colour. Image items are copied into windasoft with millisecond timestamp names and
     * watermarked with no parameters; if the copy fails the original path is used without a
     * watermark. Without a pending chooser each file is uploaded separately; with one, all URIs
     * are delivered together in selection order.
     */
    private void showAlbum(Context context) {

        Widget widget = Widget.newLightBuilder(context)
                .title(getString(R.string.choose_photo))
                .statusBarColor(ContextCompat.getColor(this, R.color.app_main_color))
                .toolBarColor(ContextCompat.getColor(this, R.color.app_main_color))
                .navigationBarColor(ContextCompat.getColor(this, R.color.app_main_color))
                .build();

        AlbumMultipleWrapper albumMultipleWrapper = Album.album(context).multipleChoice();

        albumMultipleWrapper
                .camera(true)
                .selectCount(9)
                .columnCount(3)
                .widget(widget)
                .onResult(new Action<ArrayList<AlbumFile>>()
                {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result)
                    {
                        if(result.size() > 0){
                            Uri[] data = null;
                            data = new Uri[result.size()];

                            for (int i=0;i<result.size();i++){
                                String path =result.get(i).getPath();

                                //如果是图片，copy到工作目录，并添加水印
                                if(result.get(i).getMediaType() == 1){
                                    String save_path = ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0].getAbsolutePath();
                                    save_path += "/windasoft/";

                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                                    Date curDate = new Date(System.currentTimeMillis());
                                    String str = formatter.format(curDate);
                                    str += ".JPEG";

                                    String file_path = (new StringBuilder()).append(save_path).append(str).toString();

                                    if(FileUtils.copyFile(path, file_path)){
                                        int quality = GlobalData.getInstance().getCompressQuality(file_path);
                                        WaterMask.AddMultiWatermark(context, "", file_path, false, quality);
                                        path = file_path;
                                    }
                                }

                                if (uploadMessageAboveL == null) {
                                    SavePic(path);
                                }else{
                                    Uri uri = Uri.fromFile(new File(path));
                                    data[i] = uri;
                                }
                            }

                            // The callback is answered once with the whole array and then cleared.
                            if(uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(data);
                                uploadMessageAboveL = null;
                            }
                        }
                    }
                })
                .onCancel(new Action<String>()
                {
                    @Override
                    public void onAction(@NonNull String result)
                    {
                        UIHelper.showToast(context, getString(R.string.cancel));
                        cancelCaption();
                    }
                })
                .start();
    }

    /**
     * Any type of openable content; the pick returns to onActivityResult with code 107, which
     * resolves an absolute path and uploads it through SavePic.
     */
    private void showFilePicker(Context context){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//无类型限制
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.app_name)), 107);
    }

    /**
     * Answering the stored chooser callback with null reports a cancel to the WebView; until some
     * value is delivered, the page's file input stays waiting. Clearing the field makes repeated
     * calls harmless.
     */
    private void cancelCaption(){
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * Fixed menu of photo, video and album, plus the file entry only when supportFileType is 4.
     */
    private void showCaptionAndAlbum(Context context, int supportFileType) {

        ArrayList<String> arraylist = new ArrayList<String>();
        arraylist.add(getString(R.string.photo_only));
        arraylist.add(getString(R.string.video_only));
        arraylist.add(getString(R.string.album_only));
        if(supportFileType == 4)
            arraylist.add(getString(R.string.file_only));
        popupCaptionAndAlbum(arraylist);
    }

    /**
     * supportFileType is a set of hex-digit flags: 0x0001 photo, 0x0010 video, 0x0100 album,
     * 0x1000 file. A single flag opens that source directly; other values list each flag present.
     * Example: 0x0101 offers photo and album. A menu is shown only with two or more entries, so a
     * value such as 0x0002 shows nothing.
     */
    private void showNewCaptionAndAlbum(Context context, int supportFileType) {

        if(supportFileType == 0x0001){
            openCamare(this);
        }else if(supportFileType == 0x0010){
            openVideo(this);
        }else if(supportFileType == 0x0100){
            showAlbum(this);
        }else if(supportFileType == 0x1000){
            showFilePicker(this);
        }else{
            ArrayList<String> arraylist = new ArrayList<String>();
            if((supportFileType & 0x0001) == 0x0001) {
                arraylist.add(getString(R.string.photo_only));
            }
            if((supportFileType & 0x0010) == 0x0010) {
                arraylist.add(getString(R.string.video_only));
            }
            if((supportFileType & 0x0100) == 0x0100) {
                arraylist.add(getString(R.string.album_only));
            }
            if((supportFileType & 0x1000) == 0x1000) {
                arraylist.add(getString(R.string.file_only));
            }

            if(arraylist.size() > 1)
                popupCaptionAndAlbum(arraylist);
        }
    }

    private void popupCaptionAndAlbum(ArrayList<String> arraylist){
        // A one-element array so the anonymous callbacks can record that an option was chosen;
        // onDismiss also fires after a selection and must not cancel then.
        final Boolean[] bselect = {false};
        String[] arr = arraylist.toArray(new String[arraylist.size()]);
        new XPopup.Builder(this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if(!bselect[0]){
                            cancelCaption();
                        }
                    }

                    @Override
                    public void onClickOutside(BasePopupView popupView) {
                        cancelCaption();
                    }

                    @Override
                    public boolean onBackPressed(BasePopupView popupView) {
                        cancelCaption();
                        return true;
                    }
                })
                .asBottomList("", arr, null,
                        new OnSelectListener() {
                            public void onSelect(int position, String text) {

                                // Options are matched by their text rather than their position,
                                // because the list content varies with the flags.
                                if (text.equalsIgnoreCase(getString(R.string.photo_only))) {
                                    bselect[0] = true;
                                    openCamare(DetailsActivity.this);
                                } else if (text.equalsIgnoreCase(getString(R.string.video_only))) {
                                    bselect[0] = true;
                                    openVideo(DetailsActivity.this);
                                }else if (text.equalsIgnoreCase(getString(R.string.album_only))) {
                                    bselect[0] = true;
                                    showAlbum(DetailsActivity.this);
                                } else if (text.equalsIgnoreCase(getString(R.string.file_only))) {
                                    bselect[0] = true;
                                    showFilePicker(DetailsActivity.this);
                                }else{
                                    cancelCaption();
                                }

                            }
                        })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RenbetoLoger.e(TAG, "onActivityResult requestCode："+requestCode+", resultCode:"+resultCode);
        // Request codes: 102 UHF bind screen, 101 scanner, 104 NFC bind, 115 watermark camera, 107
        // file picker, 109 nested page, 114 speech-to-text. Codes 102 and 101 feed doScanResult;
        // 115 and 107 upload the file; 109 and 114 notify the page.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK && data != null) {
                boolean isUhfBind = data.getBooleanExtra("isUhfBind", false);
                String content;
                // The UHF screen returns either a bound tag ID in "tid" or scanned text in
                // "extra_string", depending on isUhfBind.
                if(isUhfBind) {
                    content = data.getStringExtra("tid");
                } else {
                    content = data.getStringExtra("extra_string");
                }
                doScanResult(content, requestCode);
            }
        }
        else if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                String content = bundle.getString("extra_string");
                doScanResult(content, requestCode);
            }
        }
        else if(requestCode == 104) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                // Only results flagged isNFCBind are forwarded; other successful results are
                // ignored.
                if (data.getBooleanExtra("isNFCBind", false)) {
                    String tid = data.getStringExtra("tid");
                    doScanResult(tid, requestCode);
                }
            }
        }
        else if(requestCode == 115) {    //调用水印相机返回的消息
            if (resultCode == RESULT_OK && data != null) {
                String filePath = data.getStringExtra("water_mark_camera_result");
                SavePic(filePath);
            }else{
                cancelCaption();
            }
        }else if(requestCode == 107) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Get the Uri of the selected file
                String filePath = FileUtil.getFileAbsolutePath(this, data.getData());
                SavePic(filePath);
            } else {
                cancelCaption();
            }
        }
        else if(requestCode == 109) { //打开新页面返回消息
            if (resultCode == RESULT_OK && data != null) {
                boolean bRefresh = data.getBooleanExtra("refreshh5", false);
                // A child page that requested refresh leads to type 14 being sent so this page
                // reloads its data.
                if (bRefresh) {
                    JSONObject obj = new JSONObject();
                    obj.put("type", 14);
                    CallJs(14, obj.toString());
                    RenbetoLoger.e(TAG, "Notify 上一页面通知本页执行刷新！！！calljs 14");
                }
            }
        }
        else if(requestCode == 114) {    //调用语音转文字后返回的消息
            if (resultCode == RESULT_OK && data != null) {
                String content = data.getStringExtra("content");
                RenbetoLoger.e(TAG, "收到："+content);
                JSONObject obj = new JSONObject();
                obj.put("type", 16);
                obj.put("data", content);
                CallJs(16, obj.toString());
            }
        }
    }

    /**
     * Wraps param in a single-quoted JavaScript string. Backslashes are escaped before quotes,
     * otherwise the backslashes added for quotes would be doubled. Example: it's becomes it\'s and
     * a\b becomes a\\b. The call is posted to the UI thread, where evaluateJavascript has to run,
     * so this method may be called from any thread.
     */
    private void CallJs(int type, final String param) {

        final int i = type;
        // 参数放在单引号字符串中传给js，需转义其中的反斜杠和单引号
        final String escapedParam = param.replace("\\", "\\\\").replace("'", "\\'");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.evaluateJavascript("javascript:Interaction.Native2Js('" + escapedParam + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        RenbetoLoger.e(TAG, "CallJs result " + s + " type " + i);

                        // Only the back request (type 7) uses the page's answer. A "null" result,
                        // unparsable text or a missing object goes back in history; result 2 also
                        // goes back, 3 finishes the activity with any refresh result, and 0 or 1
                        // leave navigation to the page.
                        if (i == 7) {
                            try {
                                if (s.equalsIgnoreCase("null")) {
                                    doGoBack();
                                    return;
                                }

                                JSONObject ret = JSONObject.fromObject(s);
                                RenbetoLoger.e(TAG, "CallJs result "+s+" type "+i);

                                if (ret != null) {
                                    int result = JsonAnalysisUtil.getInt(ret, "result");
                                    switch (result) {
                                        case 0: {

                                        }
                                        break;

                                        case 1:
                                        {
                                            //拦截返回按钮直接业务处理
                                        }
                                        break;

                                        case 2:
                                        {//拦截返回按钮退出webview,
                                            doGoBack();
                                        }
                                        break;

                                        case 3:
                                        {//关闭当前webview，返回上一个activity
                                            finishbyresult();
                                        }
                                        break;
                                    }
                                } else {
                                    doGoBack();
                                }
                            } catch (JSONException e) {
                                doGoBack();
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sensor data codes shared by the page's "datatype", getInspectionData, OnRecvData and the
     * "code" field of type 15 messages.
     */
    private final static int CODE_VERSION = 2;
    private final static int CODE_ELECTRICITY = 3;
    private final static int CODE_TEMPERATURE = 4;
    private final static int CODE_ACCELERATION = 5;
    private final static int CODE_SPEED = 6;
    private final static int CODE_DISPLACEMENT = 7;
    private final static int CODE_REVOLUTION = 8;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().delActivity(this);
        // Powers the UHF reader off when it was left on.
        if(isUhfDevice) {
            if (!UhfInstance.getInstance().powerOffStatus()) {
                mHandler.sendEmptyMessage(1005);
            }
        }

        // 清除掉未处理（未主动掉用quit接口）的打印任务。
        // 本调用促使SDK卸载相关已加载资源，务必在所有打印任务执行完成后调用，否则可能导致对应打印任务的失败。
        if (mPrinter != null) {
            // quit runs last in onDestroy, after everything else in it has finished.
            mPrinter.quit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Registers for infrared scan engine results only while visible; onPause removes the
            // listener, and any failure is ignored.
            ScanInitHandler.getInstance().AddListner(this);
        }catch (Exception ignored){
        }

        // NFC reading is enabled only while the activity is in the foreground, with this activity
        // as the result listener.
        nfcUtil.onResume(this, this);

        if(GlobalData.getInstance().isHC720Device()) {
            Scancm60Util.openCm60(this, this, new SoftEngine.ScanningCallback() {
                @Override
                public int onScanningCallback(int nResultType, int nResultLength, byte[] vdata, int vendorLen) {
                    if (vdata == null)
                        return 0;

                    // The callback's buffer holds the decoded text after its first 128 bytes.
                    // Example: vendorLen 140 yields 12 characters starting at offset 128.
                    // doScanResult with 101 runs interceptResult, and CallJs itself moves to the
                    // UI thread.
                    String data2 = new String(vdata, 128, vendorLen - 128);
                    RenbetoLoger.e("MainActivity", "onScanningCallback: " + data2);
                    BeepAndVibrateUtil.beepAndVibrate(DetailsActivity.this);
                    doScanResult(data2, 101);

                    return 0;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending inspection commands and partial samples are discarded whenever the screen is
        // left, and the sensor is disconnected; nothing resumes on return.
        messageQueue.clear();
        inspectIndex = 0;
        data1.clear();
        data2.clear();
        disConnectInspection();
        try{
            ScanInitHandler.getInstance().RemoveListner(this);
        }catch (Exception ex){
        }

        // The UHF reader is stopped on pause so it does not keep reading in the background.
        if(isUhfDevice && !UhfInstance.getInstance().powerOffStatus()) {
            mHandler.sendEmptyMessage(1005);
        }
        nfcUtil.onPause(this);

        if (GlobalData.getInstance().isHC720Device()) {
            // The HC720 scan engine opened in onResume is closed here, keeping open and close
            // paired.
            Scancm60Util.closeCm60();
        }
    }


    /**
     * 添加到列表，响铃
     */
    private void addToUhfList(String rfid) {
        //首先判断是否添加过，若有，不添加
        if (isSendIt(rfid)) {
            // An already reported tag is skipped: no log line, page message or beep.
            ;
        } else {
            Map<String, Object> map;
            map = new HashMap<String, Object>();
            map.put("ID", 1);
            map.put("TID", rfid);
            map.put("COUNT", 1);
            listMap.add(map);

            // A new tag is logged, sent to the page as type 5 and confirmed with a beep and
            // vibration.
            tv_log.setText(tv_log.getText() + "\n" + rfid);
            JSONObject obj = new JSONObject();
            obj.put("type", 5);
            obj.put("code", rfid);
            CallJs(5,obj.toString());
            BeepAndVibrateUtil.beepAndVibrate(this);
        }
        mHandler.sendEmptyMessage(1003);
    }

    /**
     * 判断是否已经发送
     */
    private boolean isSendIt(String rfid) {
        // Linear search over listMap by the "TID" value; returns true on the first match.
        boolean flag = false;
        for (int i = 0, size = listMap.size(); i < size; i++) {
            Map isMap = listMap.get(i);
            if (rfid.equals(isMap.get("TID"))) {
                flag = true;
                break;
            } else {
                flag = false;


            }

        }
        return flag;
    }

    /**
     * Reuses the shared popup layout: the upload button is hidden, the sync button becomes "scan"
     * and starts the camera scanner, and the multi-delete button becomes "induction", which starts
     * UHF reading (1004) and shows the title button (2).
     */
    private void showPopupMenu() {
        // 配置布局
        View popupView = getLayoutInflater().inflate(R.layout.popup_window_menu, null, false);
        // 实例化PopupWindow
        final PopupWindow popupwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Button btn_upload = popupView.findViewById(R.id.btn_upload);
        btn_upload.setVisibility(View.GONE);
        Button btn_sync = popupView.findViewById(R.id.btn_sync);
        btn_sync.setText(getString(R.string.scan));
        Button btn_mul_delete = popupView.findViewById(R.id.btn_mul_delete);
        btn_mul_delete.setText(getString(R.string.induction));

        btn_mul_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(1004);
                mHandler.sendEmptyMessage(2);
                popupwindow.dismiss();
            }
        });

        btn_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartScan();
                popupwindow.dismiss();
            }
        });

        // 显示PopupWindow
        popupwindow.showAsDropDown(btn_add);
    }


    /**
     * Main-thread dispatcher for work posted from the bridge thread, sensor callbacks and the UHF
     * library. Codes 0 to 8 drive page requests and inspection steps; 1001, 1002, 1004 and 1005
     * drive the UHF reader.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Code 0 toggles the title between the sense list and device detail strings,
                    // comparing the title text through the strings' hash codes; on any other title
                    // it applies the "ishide" flag to the add button and hides the title button.
                    if (tv_title.getText().toString().hashCode() == getText(R.string.sense_list).hashCode()) {
                        tv_title.setText(getText(R.string.device_detail));
                        btn_title.setVisibility(View.GONE);
                    }else if (tv_title.getText().toString().hashCode() == getText(R.string.device_detail).hashCode()) {
                        tv_title.setText(getText(R.string.sense_list));
                        btn_title.setVisibility(View.VISIBLE);
                    } else {
                        Bundle data = msg.getData();
                        if (data == null)
                            return;

                        int isHide = data.getInt("ishide", 0);
                        btn_add.setVisibility(isHide != 0 ? View.GONE : View.VISIBLE);
                        btn_title.setVisibility(View.GONE);
                    }
                    break;
                }
                case 1:
                    btn_add.setVisibility(View.GONE);
                    btn_title.setVisibility(View.GONE);
                    break;
                case 2:
                    btn_add.setVisibility(View.GONE);
                    btn_title.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    Bundle data = msg.getData();
                    if (data == null)
                        return;
                    String str = data.getString("toast", "");
                    ShareDetailUrl(str);
                    break;

                case 4:
                    //获取GPS
                    GetGPSInfo();

                    break;

                case 5:
                    //开启NFC
                    startNFC();

                    break;

                case 6:
                    //返回AuthKey
                    getAuthKey();

                    break;


                // Code 7 carries one inspection data code from postGetInspectionData; 0 means the
                // command had no datatype and nothing is requested.
                case 7:
                    Bundle param = msg.getData();
                    if (param == null)
                        return;
                    int type = param.getInt("type", 0);
                    if (type == 0) {
                        return;
                    }

                    getInspectionData(type);
                    break;

                case 8:
                    connectBindDevice();
                    break;

                case 1001:
                    Bundle tid_data = msg.getData();
                    if (tid_data == null)
                        return;

                    String str_tid_data;
                    str_tid_data = tid_data.getString("tid_data", "");
                    // Empty tag strings are ignored.
                    if (str_tid_data != null && str_tid_data.equals(""))
                        return;

                    addToUhfList(str_tid_data);
                    break;

                case 1002:
                    Bundle bundle = msg.getData();
                    if (bundle == null)
                        return;

                    String content = bundle.getString("toast", "");
                    if (content != null && content.equals(""))
                        return;

                    UIHelper.showToast(DetailsActivity.this, content, 0);
                    tv_log.setText(tv_log.getText() + "\n" + content);
                    break;

                case 1004:
                    UIHelper.showToast(DetailsActivity.this, getString(R.string.starting_wait));
                    // The button is re-enabled even when power-on fails, so the user can try
                    // again; only on success does reading start, the page get type 6 and the tag
                    // switch to TAG_PAUSE so the next click sends 1005.
                    boolean powerOn = UhfInstance.getInstance().powerOn();

                    btn_title.setEnabled(true);
                    if (!powerOn)
                        return;

                    UhfInstance.getInstance().startRead();

                    JSONObject obj = new JSONObject();
                    obj.put("type", 6);
                    CallJs(6, obj.toString());

                    btn_title.setTag(TAG_PAUSE);
                    btn_title.setText(getString(R.string.induction_off));
                    break;
                case 1005:
                    // Reading stops and listMap is cleared in every case, but the tag and label
                    // switch back to start only when power-off succeeded.
                    UhfInstance.getInstance().stopRead();
                    boolean result = UhfInstance.getInstance().powerOff();

                    btn_title.setEnabled(true);
                    listMap.clear();
                    if(result) {
                        btn_title.setTag(TAG_START);
                        btn_title.setText(getString(R.string.induction));
                    }
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The explanation dialog is dismissed first; an empty result array, which comes from an
        // interrupted request, ends handling there.
        DialogUtil.dismissPermissDialog(permissPopup);
        if(grantResults.length == 0)
            return;
        // Each code resumes the flow that asked: 101 scan, 105 and 111 capture dispatch, 112
        // recording, 113 inspection, 106 storage for capture. Denials show a toast, and capture
        // denials also answer the pending file chooser with a cancel.
        if (requestCode == 101) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StartScan();
            } else {
                UIHelper.showToast(this, getString(R.string.carema_permission));
            }
        }else if(requestCode == 105 || requestCode == 111){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamareByParam(this);
            } else {
                UIHelper.showToast(this, getString(R.string.carema_permission));
                cancelCaption();
            }
        } else if(requestCode == 112)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StartRecord();
            } else {
                UIHelper.showToast(this, getString(R.string.audio_permission));
            }
        } else if(requestCode == 113) {
            // State 11 is cleared whether or not the permission was granted, so a later inspection
            // command can ask again.
            inspectionState = 0;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startProcessing();
            } else {
                UIHelper.showToast(this, getString(R.string.location_permission));
            }
        }
        else if(requestCode == 106)
        {
            // Storage needs both write and read permission granted before capture resumes.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamareByParam(this);
            } else {
                UIHelper.showToast(this, getString(R.string.need_storage_access));
                cancelCaption();
            }


        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startSpeechtoText(){
        Intent intent = new Intent(this, EditContentActivity.class);
        // The entered text returns through onActivityResult code 114 and is sent to the page as
        // type 16.
        startActivityForResult(intent, 114);
    }

    /**
     * 处理扫描结果
     *
     * @param content     客户端扫描后返回的内容
     * @param requestCode 请求码
     */
    private void doScanResult(String content, int requestCode) {

        // Maps request codes to page message types: 101 scanner text after interceptResult to type
        // 1, 103 raw text to type 1, 102 RFID to type 2, and 104 NFC to type 9; RFID and NFC
        // results are also appended to the log. Other codes send nothing.
        if (requestCode == 101) {
            content = ScanUtil.interceptResult(content, false);
            JSONObject obj = new JSONObject();
            obj.put("type", 1);
            obj.put("code", content);
            RenbetoLoger.e(TAG, "扫描结果1为 obj：" + obj.toString());
            CallJs(1, obj.toString());
        } else if (requestCode == 103) {
            RenbetoLoger.e(TAG, "扫描结果2为 content：" + content);
            JSONObject obj = new JSONObject();
            obj.put("type", 1);
            obj.put("code", content);
            CallJs(1, obj.toString());
        } else if (requestCode == 102) {
            JSONObject obj = new JSONObject();
            obj.put("type", 2);
            obj.put("code", content);
            RenbetoLoger.e(TAG, "扫描结果3为 obj：" + obj.toString());

            tv_log.setText(tv_log.getText() + "\n" + obj.toString());
            CallJs(2, obj.toString());
        }else if (requestCode == 104) {
            JSONObject obj = new JSONObject();
            obj.put("type", 9);
            obj.put("code", content);
            RenbetoLoger.e(TAG, "扫描结果4为 obj：" + obj.toString());

            tv_log.setText(tv_log.getText() + "\n" + obj.toString());
            CallJs(9, obj.toString());
        }
    }


    /**
     * The camera scanner passes back the id given to ScanUtil.startScan, 101 from StartScan, so
     * results go through the scanner branch of doScanResult.
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {
        @Override
        public void onScanResult(String content, int id, BarcodeFormat format) {
            doScanResult(content, id);
        }
    };

    /**
     * Uploads one file with a 70 second timeout and reports the server id to the page as type 12.
     * An empty path returns at once. The progress dialog reuses dialogUtil and shows a percentage
     * formatted by "%2.0f%%". Example: 512 of 1024 bytes shows "50%"; a non-positive total shows "
     * 0%".
     */
    private void SavePic(String mImgPath) {
        if(StringUtils.isEmpty(mImgPath))
            return;

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(70*1000);
        RequestParams params = new RequestParams();
        try {
            params.put("file", new File(mImgPath));
            params.put("unit_id", UserLogonInfo.getInstance().getUnitNo());
            params.put("token", UserLogonInfo.getInstance().getToken());

            client.post(ApiUtil.getSaveUploadFileUrl(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    String progressStr = String.format("%2.0f%%",totalSize > 0 ? bytesWritten*1.0/totalSize*100:0);
                    if(dialogUtil== null) {
                        dialogUtil = new DialogUtil(DetailsActivity.this);
                        dialogUtil.createCircleLoadingDialog(progressStr);
                    }else{
                        dialogUtil.setDialogMessage(progressStr);
                        // The dialog is closed here once the whole body has been written, before
                        // the server answers.
                        if(bytesWritten==totalSize){
                            dialogUtil.closeCircleLoadingDialog();
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if(dialogUtil != null)
                    dialogUtil.closeCircleLoadingDialog();

                    final String[] id = new String[1];
                    String result = new String(responseBody);
                    try {
                        JSONObject object = JSONObject.fromObject(result);
                        int code = JsonAnalysisUtil.getInt(object, "code");
                        if (code == 0) {
                            id[0] = JsonAnalysisUtil.getString(object, "data");
                            // Only semicolons are removed from the id here, whereas uploadRecord
                            // also removes commas.
                            id[0] = id[0].replace(";","");
                            callWatermarkCarema(id[0]);
                        } else {
                            // A non-zero server code shows the server's "msg" after the
                            // upload_failed text, and the page gets no message.
                            String msg = JsonAnalysisUtil.getString(object, "msg");
                            String str = getResources().getString(R.string.upload_failed)+msg;
                            Toast.makeText(DetailsActivity.this, str, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if(dialogUtil != null)
                    dialogUtil.closeCircleLoadingDialog();

                    String str = getResources().getString(R.string.upload_failed)+statusCode+":";
                    // Status 0 with an IOException means no HTTP answer arrived and shows the
                    // network message; otherwise the status code and the default string forms of
                    // the headers array, body array and error are appended.
                    if(statusCode == 0 && error instanceof IOException){
                        str = getResources().getString(R.string.network_failed);
                    }else {
                        if(headers != null){
                            str += headers;
                        }

                        if (responseBody != null) {
                            str += responseBody;
                        }

                        if (error != null) {
                            str += error;
                        }
                    }



                    Toast.makeText(DetailsActivity.this, str, Toast.LENGTH_LONG).show();
                }
            });
        } catch (FileNotFoundException e) {
            // A missing or unreadable file shows a toast and sends nothing to the page.
            Toast.makeText(this, "读取文件失败", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * 监听webview中页面加载的逻辑变化
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * URL of the page that last started loading, used by onReceivedHttpError to tell errors of
         * the main document apart from those of its resources.
         */
        String curUrl = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            if(url!=null) {
                // Links carrying the marker open in a new DetailsActivity with an empty title,
                // filled later from onReceivedTitle, and started with code 109 so a refresh
                // request can come back; returning true stops this WebView from loading them.
                if (url.contains("WDIsNeedToLoadNewView=1")) {
                    DetailEntity entity = new DetailEntity();
                    Intent intent = new Intent(DetailsActivity.this, DetailsActivity.class);
                    entity.setDetailTitle("");
                    entity.setDetailUrl(url);
                    intent.putExtra("detail", entity);
                    startActivityForResult(intent, 109);
                    return true;
                }
            }


            return super.shouldOverrideUrlLoading(webView, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {

            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);

            // The image click script is injected again on every finished page, since navigation
            // discards the previous page's handlers.
            addImageClickListner();


            // After each load the page is told what the device offers: type 8 on UHF devices, type
            // 11 when NFC is enabled in settings, and always type 13 with a fixed native version
            // string.
            if(GlobalData.getInstance().isUhfDevice()){
                JSONObject obj = new JSONObject();
                obj.put("type", 8);
                CallJs(8, obj.toString());
            }


            if (SharedPreUtil.isNFC(DetailsActivity.this)) {
                JSONObject obj = new JSONObject();
                obj.put("type", 11);
                CallJs(11, obj.toString());
            }

            JSONObject obj = new JSONObject();
            obj.put("type", 13);
            obj.put("version", "3.21");
            CallJs(13, obj.toString());
         }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);

            curUrl = url;
            // Trust is recomputed for every navigation, so after leaving the start host the bridge
            // refuses calls until a page on that host loads again.
            isTrustedPage = isSameHost(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling rejects the certificate, so pages with TLS errors never load and the user
            // is not asked.
            handler.cancel();

        }

        @Override
        public void onReceivedHttpError(WebView webView,
                                        WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(webView, request, errorResponse);
            int statusCode = errorResponse.getStatusCode();
            String statusType = errorResponse.getMimeType();
            System.out.println("onReceivedHttpError code = " + statusCode
                    + "statusType = " + statusType);

            // Only 404 or 500 HTML responses for the main document blank the view: the request URL
            // contains curUrl, curUrl is null, or the current page is about:blank. Resource errors
            // such as a missing image do not match and are left alone.
            if((404 == statusCode || 500 == statusCode) && "text/html".equalsIgnoreCase(statusType)&&(curUrl == null||request.getUrl().toString().contains(curUrl)||curUrl.compareToIgnoreCase("about:blank") ==0)){
                webView.loadUrl("about:blank");
                isLoadError = true;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // On the device inventory detail screen, loading a URL containing "/detail." hides
            // both title bar buttons through handler code 1.
            if (tv_title.getText().toString().equals(getText(R.string.device_inventory_detail)) && view.getUrl().contains("/detail.")) {
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * WebChromeClient
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true makes this code responsible for answering filePathCallback exactly
            // once; uploadPicture, the album result and cancelCaption each do so and clear it.
            // Capture-enabled inputs open the camera directly; others go through
            // openCamareByParam, where a cacheparam left by an earlier type 22 command still
            // shapes the choice.
            uploadMessageAboveL = filePathCallback;
            RenbetoLoger.e(TAG, "onShowFileChooser uploadMessageAboveL:"+uploadMessageAboveL);
            if(fileChooserParams!=null){
               boolean result = fileChooserParams.isCaptureEnabled();
               if(result) {
                   openCamare(DetailsActivity.this);
               }else{
                   openCamareByParam(DetailsActivity.this);
               }
            }else{
                openCamareByParam(DetailsActivity.this);
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String titlestr) {
            super.onReceivedTitle(view, titlestr);
            // Titles containing a slash are ignored and the previous title stays.
            if(titlestr.indexOf("/") == -1) {
                RenbetoLoger.d(TAG, "onReceivedTitle onReceivedTitle: " + titlestr);
                tv_title.setText(titlestr);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            // Geolocation is granted only to origins on the start URL's host, and the grant is not
            // retained.
            callback.invoke(origin, isSameHost(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * 与页面js交互
     */
    public class JavascriptInterface {

        /**
         * Holds the application context passed by initWebView, not the activity.
         */
        private Context context;
        private Activity activity;


        public JavascriptInterface(Context context, Activity acty) {
            this.context = context;
            this.activity = acty;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String s) {
            // Only pages on the start host may open the image viewer.
            if (!isTrustedPage) {
                return;
            }
            // String.split drops trailing empty strings, so the injected list "a,b," becomes the
            // two entries a and b.
            String[] arr = s.split(",");
            ArrayList<String> images = new ArrayList<>();
            for(String sx : arr){
                images.add(sx);
                RenbetoLoger.i(TAG, "图片的URL>>>>>>>>>>>>>>>>>" + sx);
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("infos", images);
            intent.setClass(context, ImageShowActivity.class);
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        public void resize(final float height) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Sets the WebView to the full screen width and height given in
                    // density-independent units. Example: 300 at density 2.0 gives 600 pixels.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density));
                    mView.setLayoutParams(layoutParams);
                }
            });
        }

        //Json数据传輸通讯
        @android.webkit.JavascriptInterface
        public String Notify(String param) {
            // Runs on the WebView's bridge thread. Untrusted pages get an empty string; otherwise
            // the reply is JSON with "code" "0" for success or "2" for an unknown type and a
            // matching "msg". Several commands only post a handler message, because views must be
            // changed on the main thread.
            if (!isTrustedPage) {
                return "";
            }

            JSONObject reobj = new JSONObject();

            RenbetoLoger.e(TAG, "Notify param："+param);
            reobj.put("code", "0");
            reobj.put("msg", getString(R.string.call_success));


            JSONObject object = JSONObject.fromObject(param);
            if(object == null){
                reobj.put("code", "1");
                reobj.put("msg", getString(R.string.cannot_read_json));
            }

            // "type" selects the command; most commands answer asynchronously through CallJs
            // rather than in the returned string.
            int type =JsonAnalysisUtil.getInt(object, "type");
            if(1 == type)
            {
                //退出当前页
                finishbyresult();
            }
            else if(4 == type)
            {
                //开启扫描
                if(isUhfDevice) {
                    // RFID reads open UHFActivity in simple mode; its result comes back with code
                    // 102 and reaches the page as type 2.
                    Intent intent = new Intent(DetailsActivity.this, UHFActivity.class);
                    intent.putExtra("simple_mode",true);
                    startActivityForResult(intent, 102);
                } else {
                    // On devices without UHF support only a toast is shown, through handler code
                    // 1002.
                    UhfHandlerUtil.handlerToast(mHandler, getString(R.string.device_not_surport_rfid));
                }
            }
            else if(6 == type)
            {
                //开启语音录制
                StartRecord();
            }
            else if(8 == type)
            {
                //上传录音文件
                uploadRecord();
            }
            else if(7 == type)
            {
                // Type 7 plays a recording: "srcType" and "filename" go to MusicPlayerDialog, and
                // an empty filename does nothing.
                int play_type = JsonAnalysisUtil.getInt(object, "srcType");
                String  filename = JsonAnalysisUtil.getString(object, "filename");
                if(!filename.isEmpty()){
                    new MusicPlayerDialog(DetailsActivity.this, filename, play_type).showDialog();
                }

            }
            else if(10 == type)
            {
                int isHide = JsonAnalysisUtil.getInt(object, "ishide");  //0表示 要显示添加按钮
                handleShowAddBtn(isHide);
            }
            else if(12 == type){
                // Type 12 stops UHF reading.
                mHandler.sendEmptyMessage(1005);
                RenbetoLoger.e(TAG, "Notify "+ tv_title.getText().toString());
            }
            else if(13 == type){
                // Type 13 starts UHF reading on its first arrival; later ones toggle the title
                // through handler code 0.
                if (isFirstLoadFinished) {
                    mHandler.sendEmptyMessage(2);
                    mHandler.sendEmptyMessage(1004);

                    isFirstLoadFinished = false;
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }else if(14 == type){
                //开启扫描
                StartScan();
            }else if(15 == type){

                // Type 15 opens the login screen with a toast flag and closes this page.
                Intent intent = new Intent(DetailsActivity.this, LoginActivity.class);
                intent.putExtra("showToast", true);
                startActivity(intent);
                finish();
            }
            else if(19 == type){
                // Type 19 answers synchronously: "is_uhf" is added to the returned JSON.
                reobj.put("is_uhf", GlobalData.getInstance().isUhfDevice());
            } else if(20 == type) {
                    mHandler.sendEmptyMessage(1004);
                    mHandler.sendEmptyMessage(2);
            } else if(21 ==type) {
                // Type 21 only broadcasts a "dataChange" intent for other components of the app.
                sendBroadcast(new Intent("dataChange"));
            }
            else if(23 == type) {
                // Type 23 passes the whole command JSON, under the bundle key "toast", to handler
                // code 3, which shares it.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("toast", param);
                msg.setData(data);
                msg.what = 3;
                mHandler.sendMessage(msg);
			}
			else if(24 == type) {
				//获取GPS
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("toast", param);
				msg.setData(data);
				msg.what = 4;
				mHandler.sendMessage(msg);
			}
			else if(25 == type) {
				//返回AuthKey
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("toast", param);
				msg.setData(data);
				msg.what = 6;
				mHandler.sendMessage(msg);
			}
			else if(26 == type) {
				//开启NFC
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("toast", param);
				msg.setData(data);
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
			else if(27 == type) {
				// Type 27 asks the native side to repeat the NFC announcement (type 11) regardless
				// of the NFC setting.
				JSONObject obj = new JSONObject();
				obj.put("type", 11);

				CallJs(11,obj.toString());
			}
            else if(22 == type)
            {
                // Type 22 is a page-initiated capture: any stored chooser callback is dropped, so
                // results are uploaded through SavePic and reported as type 12, and the command is
                // kept in cacheparam to pick the source and the watermark.
                uploadMessageAboveL = null;
                cacheparam = param;
                openCamareByParam(DetailsActivity.this);
            }
            else if(28 == type)
            {
                // Type 28 only sets the flag; the refresh result is delivered when the activity
                // finishes.
                pre_page_refresh = true;
                RenbetoLoger.e(TAG, "Notify 收到页面刷新！！！");
            }
            else if(30 == type) {
                //开启inspection
                addMessage(param);
            }
            else if(31 == type) {
                //打开语音转文字界面
                startSpeechtoText();
            }else if(32 == type) {
                // Type 32 is answered with a type 17 message sent back to the page.
                JSONObject obj = new JSONObject();
                obj.put("type", 17);
                CallJs(17, obj.toString());
            }
            else {
                // Unknown types are reported in the reply with code "2".
                reobj.put("code", "2");
                reobj.put("msg", getString(R.string.undefine_calling));
            }
            return reobj.toString();
        }
    }

    /**
     * Downloads are not handled in the app: the URL is handed to whichever app opens it through
     * ACTION_VIEW, after the request details are logged.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            RenbetoLoger.i(TAG, "url=" + url);
            RenbetoLoger.i(TAG, "userAgent=" + userAgent);
            RenbetoLoger.i(TAG, "contentDisposition=" + contentDisposition);
            RenbetoLoger.i(TAG, "mimetype=" + mimetype);
            RenbetoLoger.i(TAG, "contentLength=" + contentLength);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}

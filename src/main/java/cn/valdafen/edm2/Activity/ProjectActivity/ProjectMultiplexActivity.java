/*
 * Hosts a tabbed list screen whose pages are list fragments chosen by module ID, with scan, NFC,
 * RFID, add and batch actions around them. onCreate reads the intent extras and lets a JSON
 * menu-operation string override some of them. It then builds the views, and initTabTitle fills
 * listFragment and titles in step, registering a slide filter view for each page under the same
 * index. vpPostion tracks the visible page, and search, refresh and select-mode calls all act on
 * that page. Results from the camera, the hardware scanner, NFC and returned activities all funnel
 * into doScanResult, which builds a URL and opens DetailsActivity.
 */
package cn.valdafen.edm2.Activity.ProjectActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.Activity.BaseFragmentActivity;
import cn.valdafen.edm2.Activity.DetailsActivity;
import cn.valdafen.edm2.Activity.NFC.NfcActivity;
import cn.valdafen.edm2.Activity.NFC.NfcUtil;
import cn.valdafen.edm2.Activity.NFC.OnNfcResultListener;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.BaseMultiplexFragment;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.MultiplexFragmentFactory;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SlideViewFactory;
import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.SlideViewInterface;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.base.ActivityManager;
import cn.valdafen.edm2.bean.DetailEntity;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.bean.menu.JsMenuOperation;
import cn.valdafen.edm2.bean.menu.JsMenuTab;
import cn.valdafen.edm2.bean.menu.MenuOperation;
import cn.valdafen.edm2.listener.OnScanResultListener;
import cn.valdafen.edm2.utils.ApiHelper;
import cn.valdafen.edm2.utils.ApiUtil;
import cn.valdafen.edm2.utils.BeepAndVibrateUtil;
import cn.valdafen.edm2.utils.DensityUtil;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.ScanUtil;
import cn.valdafen.edm2.utils.Scancm60Util;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;
import cn.valdafen.edm2.view.ConfirmPopWindow;
import cn.valdafen.edm2.view.DragFloatActionButton;
import cn.valdafen.edm2.view.XCSlideView;

import com.blankj.utilcode.util.ToastUtils;
import com.dawn.decoderapijni.SoftEngine;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.renbeto.infrared.www.ScanInitHandler;
import com.renbeto.infrared.www.ScanResultListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.devilsen.czxing.code.BarcodeFormat;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;
import net.sf.json.JSONObject;

/**
 * Implements the scanner, NFC, popup-selection and fragment listener interfaces so that every
 * input source and every page reports back to this one screen; the fragments reach ShowFloatButton
 * through BaseMultiplexFragment.BaseListener.
 */
public class ProjectMultiplexActivity extends BaseFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ConfirmPopWindow.OnMenuSelectListener, ScanResultListener, BaseMultiplexFragment.BaseListener, OnSelectListener, OnNfcResultListener {

    /**
     * Keys for the intent extras read in onCreate; callers must use these same strings. An absent
     * string extra comes back null and replaces the empty-string default of its field.
     */
    public static final String TITLE_ACTIVITY = "title";
    public static final String QUERY_CONDITION = "query_condition";
    public static final String QUERY_ADDR = "query_addr";
    public static final String ADD_ADDR = "add_addr";
    public static final String SCAN_ADDR = "scan_addr";
    public static final String SCAN_PARAM = "scan_param";
    public static final String DYNAMIC_OPERATIONS = "isShowBatchButton";
    public static final String MENU_OPERATIONS = "menu_operation";
    public static final String SECONDARY_TYPE = "secondary_type";
    public static final String TAB_TO_JUMP = "tab_to_jump";
    public static final String STATE_TO_JUMP = "state_to_jump";
    public static final String IS_NO_TAB = "isNoTab";
    public static final String FROM_LIST = "fromList";
    public static final String IS_SHOW_SCAN_BUTTON = "isShowScanButton";
    public static final String IS_SHOW_SEARCH = "isShowSearch";
    //是否待办
    public static final String IS_TODO = "isToDo";
    public static final String IS_ASSIGN = "isAssign";
    /**
     * Values of MenuOperation.getProcess_method that startBatchMenuOperation compares against: 0
     * sends the selection to a server API, 1 opens a web page for it; any other value sends
     * nothing but still leaves select mode.
     */
    public static final int operation_interface = 0;
    public static final int operation_url = 1;

    /**
     * Module ID from the intent extra "ID" (default 0); it chooses the page layout in
     * initTabTitle, the add page of the floating button, the to-do scan action and whether the
     * time spinner appears.
     */
    private int ID;
    /**
     * 标题
     */
    private String title;
    private MagicIndicator magic_indicator;
    private ViewPager view_pager;
    private TextView tv_title;
    private TabFragmentAdapter adapter;
    private Button btn_title;
    private ImageView btn_scan, btn_add;
    private DrawerLayout drawer_layout;
    private DragFloatActionButton float_action_button;
    private ImageView iv_back_title;
    private AppCompatTextView tvSearch;
    private Spinner spinnerTime;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Camera-permission dialog shown by startScan; onRequestPermissionsResult dismisses it.
     */
    private AlertDialog permissPopup = null;
    /**
     * Driven through onResume, onPause and onNewIntent, but only when isShowScanButton is true.
     */
    private NfcUtil nfcUtil = new NfcUtil();
    /**
     * Assigned at the end of onCreate; onResume and onPause register and unregister this activity
     * as its ScanResultListener.
     */
    private ScanInitHandler scanInitHandler;


    /**
     * 下拉框所选时间范围对应的查询值
     */
    private String expDate = "MONTH1";

    /**
     * Returns the query key for the chosen time range; it starts as MONTH1 and changes only
     * through setExpDate.
     */
    public String getExpDate() {
        return expDate;
    }

    /**
     * Maps a displayed spinner label back to its query key by comparing it, ignoring case, with
     * the same string resources initSpinner shows; a label that matches none falls back to MONTH1.
     * For example, picking the R.string.day7 label sets DAY7.
     */
    private void setExpDate(String stringExpDate) {
        if (stringExpDate.equalsIgnoreCase(getString(R.string.day1))) {
            expDate = "DAY1";
        } else if (stringExpDate.equalsIgnoreCase(getString(R.string.day3))) {
            expDate = "DAY3";
        } else if (stringExpDate.equalsIgnoreCase(getString(R.string.day7))) {
            expDate = "DAY7";
        } else if (stringExpDate.equalsIgnoreCase(getString(R.string.day15))) {
            expDate = "DAY15";
        } else if (stringExpDate.equalsIgnoreCase(getString(R.string.month1))) {
            expDate = "MONTH1";
        } else if (stringExpDate.equalsIgnoreCase(getString(R.string.within_next_month))) {
            expDate = "WITHIN_NEXT_MONTH";
        } else if (stringExpDate.equalsIgnoreCase(getString(R.string.month3))) {
            expDate = "MONTH3";
        } else if (stringExpDate.equalsIgnoreCase(getString(R.string.current_year))) {
            expDate = "CURRENT_YEAR";
        } else if (stringExpDate.equalsIgnoreCase(getString(R.string.next_year))) {
            expDate = "NEXT_YEAR";
        } else {
            expDate = "MONTH1";
        }
    }

    /**
     * Shows the time-range spinner only for module IDs 1413 and 401; for other IDs spinnerTime
     * stays null and expDate keeps MONTH1.
     */
    private void initSpinner() {
        if (ID == 1413 || ID == 401) {
            spinnerTime = findViewById(R.id.spinner);
            spinnerTime.setVisibility(View.VISIBLE);
            // The listener passes the chosen label, not its index, to setExpDate, so a label
            // matters only by its text matching a branch there.
            String[] timeRanges = {getString(R.string.day1), getString(R.string.day3), getString(R.string.day7), getString(R.string.day15), getString(R.string.month1), getString(R.string.within_next_month), getString(R.string.month3), getString(R.string.current_year), getString(R.string.next_year)};
            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, timeRanges);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTime.setAdapter(spinnerAdapter);
            spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // expDate is updated before the refresh so the visible page reloads with the
                    // new range.
                    setExpDate(timeRanges[position]);
                    refreshCurrentData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Index 4 is the R.string.month1 label, which matches the MONTH1 default of expDate.
            spinnerTime.setSelection(4);
        }
    }

    /**
     * The search text opens the slide filter panel for the visible page; its visibility follows
     * the isShowSearch extra, which onCreate reads before initViews calls this.
     */
    private void initSearch() {
        tvSearch = findViewById(R.id.tvSearch);
        tvSearch.setVisibility(isShowSearch ? View.VISIBLE : View.GONE);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlideView();
            }
        });
    }

    /**
     * Returns the selection string of the visible page's fragment. With a single page it uses
     * index 0 whatever vpPostion holds; with several pages it uses vpPostion, which onPageSelected
     * keeps current.
     */
    public String getSelectString(MenuOperation operation) {
        BaseMultiplexFragment currentFragment = null;
        // listFragment is never empty by the time these callers run, because every branch of
        // initTabTitle adds at least one fragment during onCreate.
        if (listFragment.size() > 1) {
            currentFragment = (BaseMultiplexFragment) listFragment.get(vpPostion);
        } else {
            currentFragment = (BaseMultiplexFragment) listFragment.get(0);
        }
        if (null != currentFragment) {
            return currentFragment.getSelectMode();
        }
        return null;
    }

    /**
     * Enters or leaves batch-select mode: stores the flag and the chosen operation, tells the
     * visible fragment, then rebuilds the title-bar buttons so that the confirm button replaces
     * the scan and add icons. The back arrow, the back key and startBatchMenuOperation leave the
     * mode by passing (null, false).
     */
    public void setSelectMode(MenuOperation operation, Boolean select) {
        this.selectMode = select;
        this.select_operation = operation;
        BaseMultiplexFragment currentFragment = null;
        if (listFragment.size() > 1) {
            currentFragment = (BaseMultiplexFragment) listFragment.get(vpPostion);
        } else {
            currentFragment = (BaseMultiplexFragment) listFragment.get(0);
        }
        if (null != currentFragment) {
            currentFragment.setSelectMode(select);
        }
        initRightButton();
    }

    /**
     * Reloads only the visible page; other pages keep their data. Called on a spinner change, on a
     * batch API reply with what 94, and when the web batch page returns RESULT_OK.
     */
    public void refreshCurrentData() {
        BaseMultiplexFragment currentFragment = null;
        if (listFragment.size() > 1) {
            currentFragment = (BaseMultiplexFragment) listFragment.get(vpPostion);
        } else {
            currentFragment = (BaseMultiplexFragment) listFragment.get(0);
        }
        if (null != currentFragment) {
            currentFragment.refreshCurrentData();
        }
    }

    /**
     * Rebuilds the title-bar image buttons from the current state. In select mode only the confirm
     * button shows. Otherwise the scan entry (if enabled) and the batch operations are gathered:
     * one or two entries get direct buttons, while three or more collapse into one add icon that
     * opens an attached popup list.
     */
    private void initRightButton() {
        // The views are looked up again on every call because setSelectMode calls this again each
        // time the mode changes.
        btn_add = findViewById(R.id.btn_add);
        btn_scan = findViewById(R.id.btn_scan);
        btn_title = findViewById(R.id.btn_title);
        btn_title.setText(getString(R.string.confirm));
        // btn_add is hidden first so that a layout from an earlier call does not leave it showing.
        btn_add.setVisibility(View.GONE);
        if (selectMode) {
            btn_scan.setVisibility(View.GONE);
            btn_title.setVisibility(View.VISIBLE);
            btn_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBatchMenuOperation();
                }
            });
        } else {
            btn_title.setVisibility(View.GONE);
            List<MenuOperation> rightbuttons = new ArrayList<>();
            // Scan is added first, so with scan plus one batch operation, scan lands on btn_add
            // and the operation lands on btn_scan.
            if (isShowScanButton) {
                MenuOperation scan = new MenuOperation();
                scan.setName(getString(R.string.scan));
                rightbuttons.add(scan);
            }
            if (null != batchOperations && batchOperations.size() > 0) {
                rightbuttons.addAll(batchOperations);
            }
            int buttoncount = rightbuttons.size();
            if (buttoncount > 0) {
                // For example, scan enabled with two batch operations gives a count of 3, which
                // takes the popup branch with three rows in that order.
                if (buttoncount == 1) {
                    showRightButtons(rightbuttons.get(0), btn_add);
                } else if (buttoncount == 2) {
                    showRightButtons(rightbuttons.get(0), btn_add);
                    showRightButtons(rightbuttons.get(1), btn_scan);
                } else {
                    btn_add.setVisibility(View.VISIBLE);
                    btn_add.setImageResource(R.mipmap.add);
                    btn_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rows and icons are built at click time from the captured list; the
                            // picked row's text goes to onSelect, which routes it through
                            // StartScanByParam by name.
                            List<String> lsNames = new ArrayList<>();
                            List<Integer> lsIcons = new ArrayList<>();
                            for (int i = 0; i < buttoncount; i++) {
                                MenuOperation operation = rightbuttons.get(i);
                                lsNames.add(operation.getName());
                                lsIcons.add(getImageResourceBlack(operation));
                            }
                            // Icons are copied into a primitive array because asAttachList takes
                            // int[]; the list is not empty here, since this branch needs at least
                            // three entries.
                            int[] intIcons = null;
                            if (lsIcons.size() > 0) {
                                intIcons = new int[lsIcons.size()];
                                for (int i = 0; i < lsIcons.size(); i++) {
                                    intIcons[i] = lsIcons.get(i);
                                }
                            }

                            String[] nameArray = lsNames.toArray(new String[0]);
                            new XPopup.Builder(ProjectMultiplexActivity.this).hasShadowBg(false)
                                    .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                                    .atView(btn_add)
                                    .asAttachList(nameArray,
                                            intIcons, ProjectMultiplexActivity.this).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Picks the white icon for a direct title-bar button: fixed icons for the scan label and for
     * an operation named rfid (any case), otherwise a mipmap looked up by the name "c" plus the
     * operation's icon field. getIdentifier returns 0 when no such resource exists.
     */
    private int getImageResource(MenuOperation operation) {
        if (operation.getName().equalsIgnoreCase(getString(R.string.scan))) {
            return R.mipmap.saoma_white;
        }
        if (operation.getName().equalsIgnoreCase("rfid")) {
            return R.mipmap.rfid_white;
        } else {
            return getResources().getIdentifier("c" + operation.getIcon(), "mipmap", this.getPackageName());
        }
    }

    /**
     * Same lookup as getImageResource, but with the dark icons used in the popup list; a dynamic
     * icon resolves to the same resource in both.
     */
    private int getImageResourceBlack(MenuOperation operation) {
        if (operation.getName().equalsIgnoreCase(getString(R.string.scan))) {
            return R.mipmap.scan_black;
        }
        if (operation.getName().equalsIgnoreCase("rfid")) {
            return R.mipmap.rfid_black;
        } else {
            return getResources().getIdentifier("c" + operation.getIcon(), "mipmap", this.getPackageName());
        }
    }

    /**
     * Wires one button to one entry. The click passes the entry's name to StartScanByParam, so the
     * name, not the button, decides the action. The parameter shadows the btn_add field and may be
     * btn_scan.
     */
    private void showRightButtons(MenuOperation operation, ImageView btn_add) {
        btn_add.setImageResource(getImageResource(operation));
        btn_add.setVisibility(View.VISIBLE);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartScanByParam(operation.getName());
            }
        });
    }

    /**
     * Page fragments in ViewPager order; index i here matches slide view index i in
     * mSlideViewFactory and, when tabs show, titles index i.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    /**
     * Tab labels read by the indicator adapter. Single-page layouts add none, so the navigator has
     * no titles to draw.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private XCSlideView mSlideView;
    private SlideViewFactory mSlideViewFactory;
    /**
     * Screen width in pixels, read in initSlideView and used to size the slide panel.
     */
    private int mScreenWidth = 0;

    /**
     * Taken from the intent extra; only the dynamic multi-tab branch of initTabTitle forces it
     * false, and it decides whether the indicator is shown.
     */
    private boolean isNoTab = false;

    /**
     * 有扫码按钮
     */
    private boolean isShowScanButton = false;
    /**
     * 显示隐藏搜索框 默认显示
     */
    private boolean isShowSearch = true;
    /**
     * 是否是待办
     */
    private boolean isToDo = false;
    private String query_condition = "";
    /**
     * 列表页查询URL
     */
    private String query_addr = "";
    /**
     * 新增
     */
    private String add_addr = "";
    private String scan_addr = "";
    private String scan_param_name = "";
    private String menu_operation = "";
    /**
     * 跳转到第几页
     */
    private int tab_to_jump = -1;
    /**
     * 跳转到待办的状态
     */
    private int state_to_jump = 4444444;
    /**
     * 二级类型，5为动态自定义模块
     */
    private int secondaryType = 0;
    /**
     * 当前滑动页面的索引
     */
    private int vpPostion = 0;

    /**
     * Boxed flag that is compared with == true, which unboxes it, so it must never be set to null.
     */
    private Boolean selectMode = false;
    /**
     * Batch operation chosen when select mode began; startBatchMenuOperation reads it and
     * setSelectMode(null, false) clears it.
     */
    private MenuOperation select_operation = null;

    /**
     * Receives messages from the slide views and from ApiHelper.batchOperation, which is given
     * what 94. The no-argument Handler binds to the looper of the thread that builds the activity,
     * which is the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Code 84 needs no payload; it only closes the slide panel if it is open.
                case 84:
                    if (mSlideView.isShow()) {
                        ProjectMultiplexActivity.this.mSlideView.dismiss();
                    }
                    break;
                default:
                    // Every other code expects a JSON string under the Bundle key "data"; an empty
                    // or missing string ends handling.
                    Bundle bundle = msg.getData();
                    String str = bundle.getString("data");

                    if (StringUtils.isEmpty(str)) {
                        return;
                    }

                    // The reply is acted on only when it has a "code" key, and the value of that
                    // key is not checked, so any such reply with what 94 refreshes the visible
                    // page.
                    JSONObject json = JSONObject.fromObject(str);
                    if (json != null && json.containsKey("code")) {
                        switch (msg.what) {
                            case 94:
                                // Refresh errors are printed and swallowed so that a failing
                                // fragment does not break message handling.
                                try {
                                    refreshCurrentData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Order matters here. Extras are read first, so initMenuOperation can override the add and
     * scan fields before initViews builds buttons from them. initSlideView must create mSlideView
     * and the factory before addFragment in initTabTitle uses them. bindTab needs titles already
     * filled, and jumpToTab runs once the pages exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_information);

        Intent intent = getIntent();
        ID = intent.getIntExtra("ID", 0);
        // Reads the literal "title" key, which has the same value as TITLE_ACTIVITY.
        title = intent.getStringExtra("title");
        isNoTab = intent.getBooleanExtra(IS_NO_TAB, false);
        isToDo = intent.getBooleanExtra(IS_TODO, false);
        query_condition = intent.getStringExtra(QUERY_CONDITION);
        tab_to_jump = intent.getIntExtra(TAB_TO_JUMP, -1);
        state_to_jump = intent.getIntExtra(STATE_TO_JUMP, 4444444);
        query_addr = intent.getStringExtra(QUERY_ADDR);
        secondaryType = intent.getIntExtra(SECONDARY_TYPE, 0);
        add_addr = intent.getStringExtra(ADD_ADDR);
        isShowScanButton = intent.getBooleanExtra(IS_SHOW_SCAN_BUTTON, false);
        isShowSearch = intent.getBooleanExtra(IS_SHOW_SEARCH, true);
        scan_addr = intent.getStringExtra(SCAN_ADDR);
        scan_param_name = intent.getStringExtra(SCAN_PARAM);
        menu_operation = intent.getStringExtra(MENU_OPERATIONS);
        initMenuOperation();
        initViews();
        initClicks();
        initSlideView();
        initTabTitle();
        bindTab(view_pager);
        jumpToTab();
        // onResume always follows onCreate, and it registers this activity with the handler
        // obtained here.
        scanInitHandler = ScanInitHandler.getInstance();

        // Adds the activity to the app-wide activity list; onDestroy removes it again.
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityManager.getInstance().delActivity(this);
    }

    /**
     * Selects the requested page when TAB_TO_JUMP was given and also updates the indicator
     * directly. ViewPager clamps an index outside the pages created by initTabTitle to the nearest
     * valid one.
     */
    protected void jumpToTab() {
        if (tab_to_jump != -1) {
            view_pager.setCurrentItem(tab_to_jump);
            magic_indicator.onPageSelected(tab_to_jump);
            magic_indicator.onPageScrollStateChanged(tab_to_jump);
            view_pager.setCurrentItem(tab_to_jump, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failure to register with the hardware scanner is ignored, so the screen still opens
        // without it.
        try {
            scanInitHandler.AddListner(this);
        } catch (Exception ex) {
        }
        //快速服务NFC设置
        if (isShowScanButton) {
            // NFC and the HC720 built-in scanner are opened only when scanning is enabled for this
            // module; both feed doScanResult.
            nfcUtil.onResume(this, this);
            if (GlobalData.getInstance().isHC720Device()) {
                Scancm60Util.openCm60(this, this, new SoftEngine.ScanningCallback() {
                    @Override
                    public int onScanningCallback(int i, int i1, byte[] bArr, int i2) {

                        if (bArr == null) {
                            return 0;
                        }
                        // The decoded text starts at byte 128 of the buffer, and i2 counts bytes
                        // including that offset; for example, i2 = 140 yields the 12 bytes from
                        // 128 to 139, decoded with the platform charset.
                        String strCode = new String(bArr, 128, i2 - 128);
                        RenbetoLoger.e("MainActivity", "onScanningCallback: " + strCode);
                        // Beeps and vibrates before the hand-off, since doScanResult opens another
                        // screen.
                        BeepAndVibrateUtil.beepAndVibrate(ProjectMultiplexActivity.this);
                        doScanResult(strCode);
                        return 0;
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume. The HC720 scanner close below runs on that device whatever the scan
        // flag is.
        try {
            scanInitHandler.RemoveListner(this);
        } catch (Exception ex) {
        }
        //快速服务NFC设置
        if (isShowScanButton) {
            nfcUtil.onPause(this);
        }
        if (GlobalData.getInstance().isHC720Device()) {
            Scancm60Util.closeCm60();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //快速服务NFC设置
        if (isShowScanButton) {
            // NFC tag intents that arrive while the activity is running are passed to nfcUtil, but
            // only when scanning is enabled.
            nfcUtil.onNewIntent(this, intent);
        }
    }

    /**
     * When MENU_OPERATIONS holds JSON, its fields replace add_addr, the scan settings and
     * batchOperations, overriding the separate extras read just before. A null parse result leaves
     * those extras in place, and malformed JSON makes Gson throw inside onCreate.
     */
    private void initMenuOperation() {
        if (!StringUtils.isEmpty(menu_operation)) {
            JsMenuOperation operation = new Gson().fromJson(menu_operation, JsMenuOperation.class);
            if (null != operation) {
                this.add_addr = operation.getAddAddr();
                this.isShowScanButton = operation.hadScanMenu();
                this.scan_addr = operation.getScanAddr();
                this.scan_param_name = operation.getScanParamName();
                this.batchOperations = operation.getBatchOperations();
            }
        }
    }

    /**
     * True only for secondary type 5 modules with a non-empty add address; it decides the floating
     * add button at startup and again in ShowFloatButton.
     */
    private boolean hasDynamicAddOperation() {
        boolean hasAddOperation = false;
        if (secondaryType == 5 && !StringUtils.isEmpty(add_addr)) {
            hasAddOperation = true;
        }
        return hasAddOperation;
    }

    /**
     * Set only from the menu-operation JSON; when it is null there are no batch entries in the
     * title bar.
     */
    private List<MenuOperation> batchOperations;

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        iv_back_title = (ImageView) findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow leaves select mode first, matching the hardware back key in
                // onKeyDown.
                if (selectMode == true) {
                    setSelectMode(null, false);
                } else {
                    finish();
                }
            }
        });
        magic_indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter reads listFragment live, so pages added later in initTabTitle appear after
        // its notifyDataSetChanged call.
        adapter = new TabFragmentAdapter(getSupportFragmentManager());
        view_pager.setAdapter(adapter);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        float_action_button = (DragFloatActionButton) findViewById(R.id.float_action_button);
        // These rely on ID, isShowSearch and the scan and batch fields that onCreate has already
        // set.
        initSpinner();
        initSearch();
        initRightButton();
        if (hasDynamicAddOperation()) {
            float_action_button.setVisibility(View.VISIBLE);
        }
    }

    private void initClicks() {
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magic_indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // vpPostion must stay current, because getSelectString, setSelectMode,
                // refreshCurrentData and showSlideView all pick their fragment or panel by it.
                vpPostion = position;
                magic_indicator.onPageSelected(position);
                // Swaps the slide panel content to the new page's filter view, if that page has
                // one.
                changeSlideView(position);
                if (mSlideViewInterface != null) {
                    mSlideViewInterface.clearData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magic_indicator.onPageScrollStateChanged(state);
            }
        });

        //浮动添加按钮点击事件
        float_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the add-page URL. A dynamic or server-given add address is used first,
                // and a fixed page for known IDs then overrides it. The token and an optional
                // unit_id are appended, and the result opens in DetailsActivity.
                DetailEntity entity = new DetailEntity();

                UserLogonInfo info = UserLogonInfo.getInstance();
                String title = "";
                String url = "";
                //动态自定义新增，或后台给出的编辑页（无固定新增页的模块）
                if (secondaryType == 5 || !StringUtils.isEmpty(add_addr)) {
                    url = ApiUtil.getServerUrl() + add_addr;
                }
                // The known IDs below replace the URL and set a title. Other IDs keep the add_addr
                // URL with an empty title, and the URL stays empty when neither applies.
                if (ID == 73) {
                    entity.setShowSacnBtn(true);
                    title = getString(R.string.new_stockout);
                    url = ApiUtil.getNewStockOutUrl();
                } else if (ID == 72) {
                    entity.setShowSacnBtn(true);
                    title = getString(R.string.new_stockin);
                    url = ApiUtil.getNewStockInUrl();
                } else if (ID == 74) {//盘存
                    entity.setShowSacnBtn(true);
                    title = getString(R.string.new_kucun_pandian);
                    url = ApiUtil.getNewInventoryUrl();
                } else if (ID == 45) {
                    title = getString(R.string.new_weiwaiweixiu);
                    url = ApiUtil.getNewCommissionRepairUrl();
                } else if (ID == 34) {
                    title = getString(R.string.new_diaobo);
                    url = ApiUtil.getNewAllocationUrl();
                } else if (ID == 38) {
                    title = getString(R.string.new_shebei_bianmai);
                    url = ApiUtil.getNewDeviceSoldUrl();
                } else if (ID == 77) {
                    title = getString(R.string.new_lingliao_shenqing);
                    url = ApiUtil.getNewPickingOrder();
                } else if (ID == 108) {
                    title = getString(R.string.new_kucun_diaobo);
                    url = ApiUtil.getNewStockAllocation();
                } else if (ID == 110) {
                    title = getString(R.string.new_part_scrap);
                    url = ApiUtil.getNewPartScarp();
                } else if (ID == 109) {
                    title = getString(R.string.new_liaohao_shenqing);
                    url = ApiUtil.getNewPartNoApp();
                } else if (ID == 35) {
                    title = getString(R.string.new_baofei_shenqing);
                    url = ApiUtil.getNeweScrapOrder();
                } else if (ID == 40) {
                    title = getString(R.string.new_pandian_jihua);
                    url = ApiUtil.getNeweDeviceInventory();
                } else if (ID == 1415) {
                    title = getString(R.string.measure_record);
                    url = ApiUtil.GetAddMeasureRecordPage();
                } else if (ID == 39) {
                    title = getString(R.string.equipment_borrowing);
                    url = ApiUtil.getNewEqpBorrowingUrl();
                } else if (ID == 405) {
                    title = getString(R.string.equipment_return);
                    url = ApiUtil.getNewEqpReturnUrl();
                }
                // The token is joined with "&" when the URL already has a query and with "?"
                // otherwise; for example, "a/b?x=1" becomes "a/b?x=1&token=" followed by the
                // token.
                if (url.contains("?") == true) {
                    url += "&token=";
                } else {
                    url += "?token=";
                }
                url += info.getToken();

                //添加unit_id参数
                if (UserLogonInfo.IsValidUnitNo()) {
                    url += "&unit_id=";
                    url += UserLogonInfo.getUnitNo();
                }

                RenbetoLoger.e("request_url", "title : " + title);
                Intent intent = new Intent(ProjectMultiplexActivity.this, DetailsActivity.class);
                entity.setDetailTitle(title);
                entity.setDetailUrl(url);
                intent.putExtra("detail", entity);
                startActivity(intent);
            }
        });

    }

    private SlideViewInterface mSlideViewInterface;

    /**
     * Must run before initTabTitle, since addFragment registers each page's slide view with
     * mSlideViewFactory and mSlideView.
     */
    private void initSlideView() {
        mScreenWidth = DensityUtil.getScreenWidthAndHeight(this)[0];
        mSlideView = XCSlideView
                .create(this, XCSlideView.Positon.RIGHT);
        mSlideViewFactory = new SlideViewFactory();
    }

    /**
     * A page with no slide view leaves the panel with whatever content it had. The panel width is
     * 15/18 of the screen, so a 1080-pixel-wide screen gives 900 pixels.
     */
    private void changeSlideView(int postion) {

        View view = mSlideViewFactory.getMenuView(postion);
        if (view == null) {
            return;
        }
        mSlideView.setMenuView(this, view);
        mSlideView.setMenuWidth(mScreenWidth * 15 / 18);
    }

    /**
     * Opens the filter panel for the visible page only after the factory reports that page ready,
     * and asks layoutManage to prepare that page's layout first.
     */
    private void showSlideView() {
        if (!mSlideViewFactory.isPageReady(vpPostion)) {
            return;
        }
        if (mSlideViewFactory != null) {
            mSlideViewFactory.layoutManage(vpPostion,true);
        }
        if (!mSlideView.isShow()) {
            mSlideView.show();
        }
    }

    /**
     * Required by ConfirmPopWindow.OnMenuSelectListener; this screen takes no action on either
     * callback.
     */
    @Override
    public void onMenuSelectOfOne() {
    }

    @Override
    public void onMenuSelectOfTwo() {
    }


    /**
     * Hardware scanner results from ScanInitHandler take the same path as camera and NFC results.
     */
    @Override
    public void onScanResult(String sResult) {
        doScanResult(sResult);
    }

    // 待办，巡检点的扫码
    private boolean scanTodo(String sResult) {
        // In to-do mode, IDs 53 and 104, and ID 42 with secondary type 3, open the bridge page
        // with a matching action and the raw scan text as device_sn; returning true stops
        // doScanResult. Every other case returns false with no side effect. The raw result is used
        // here, not the output of ScanUtil.interceptResult.
        boolean isHit = false;
        String action = "";
        if (isToDo) {
            if (ID == 53) {
                action = "maintain/inspection";
                isHit = true;
            } else if (ID == 42 && secondaryType == 3) {
                action = "repair/inspection";
                isHit = true;
            } else if (ID == 104) {
                action = "patrol/inspection";
                isHit = true;
            }
            if (isHit) {
                UserLogonInfo info = UserLogonInfo.getInstance();
                String url = ApiUtil.getBridgePageUrl();
                url += "?token=";
                url += info.getToken();
                url += "&action=" + action + "&device_sn=" + sResult;

                //添加unit_id参数
                if (UserLogonInfo.IsValidUnitNo()) {
                    url += "&unit_id=";
                    url += UserLogonInfo.getUnitNo();
                }

                Intent intent = new Intent(this, DetailsActivity.class);

                DetailEntity entity = new DetailEntity();
                entity.setDetailTitle("");
                entity.setDetailUrl(url);
                intent.putExtra("detail", entity);
                startActivity(intent);
            }
        }
        return isHit;
    }

    /**
     * NFC tag IDs are handled exactly like scanned codes.
     */
    public void doNFCResult(String nfcResult) {
        doScanResult(nfcResult);
    }

    // 模块收到扫码结果者回调，进行默认逻辑处理
    private void doScanResult(String sResult) {
        // 待办管理的处理
        if (scanTodo(sResult)) {
            return;
        }

        // Outside the to-do cases, the code is passed through ScanUtil.interceptResult and sent to
        // scan_addr as the scan_param_name parameter; for example, "x/scan" with param "sn" gives
        // the server base + "x/scan?token=T&sn=" + code. The detail title is left empty.
        String deviceNo = "";
        deviceNo = ScanUtil.interceptResult(sResult);
        UserLogonInfo info = UserLogonInfo.getInstance();
        //扫码url地址
        String url = ApiUtil.getServerUrl();
        url += scan_addr;
        url += "?token=";
        url += info.getToken();
        url += "&";
        url += scan_param_name;
        url += "=";
        url += deviceNo;

        //添加unit_id参数
        if (UserLogonInfo.IsValidUnitNo()) {
            url += "&unit_id=";
            url += UserLogonInfo.getUnitNo();
        }

        Intent intent = new Intent(this, DetailsActivity.class);

        DetailEntity entity = new DetailEntity();
        entity.setDetailTitle("");
        entity.setDetailUrl(url);
        intent.putExtra("detail", entity);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {//NFC
            if (resultCode == RESULT_OK && null != data) {
                Bundle bundle = data.getExtras();
                boolean nfc = data.getBooleanExtra("isNFCBind", false);
                if (!nfc) {
                    return;
                }
                doScanResult(data.getStringExtra("tid"));
            }
        } else if (requestCode == 110) {//批量操作
            if (resultCode == RESULT_OK) {
                refreshCurrentData();
            }
        } else {
            if (resultCode == RESULT_OK && null != data) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("extra_string");
                doScanResult(scanResult);
            }
        }

    }

    /**
     * 预览设备详细
     *
     * @param deviceCode 设备号
     */
    private void previewDeviceDetail(String deviceCode) {
        // Opens the device detail page for a serial number with the token appended; unlike the
        // other URL builders, no unit_id is added.
        UserLogonInfo info = UserLogonInfo.getInstance();

        String title = getString(R.string.device_detail);
        //查询URL
        String url = ApiUtil.getDeviceDetail() + "?sn=" + deviceCode;
        url += "&token=";
        url += info.getToken();


        RenbetoLoger.e("request_url", "title : " + title);
        Intent intent = new Intent(this, DetailsActivity.class);
        DetailEntity entity = new DetailEntity();
        entity.setDetailTitle(title);
        entity.setDetailUrl(url);
        intent.putExtra("detail", entity);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: close the slide panel, then leave select mode, then
        // finish. Repeats from a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mSlideView.isShow()) {
                mSlideView.dismiss();
            } else if (selectMode == true) {
                setSelectMode(null, false);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTabTitle() {
        // Fills listFragment and titles in step according to the module kind, and each addFragment
        // call registers a slide view at the same index. All branches leave at least one page.
        if (secondaryType == 5) {//动态自定义模块
            JsMenu menu = GlobalData.getInstance().getMenu(ID);
            // A dynamic module gets one untabbed page in to-do mode, when its menu is missing, or
            // when it has at most one tab. Otherwise it gets one page per tab, each with its own
            // condition and query address, and the indicator is forced on.
            if (isToDo || menu == null || menu.getFunction_text().getTabs().size() <= 1) {
                addFragment(ID, 6, secondaryType, query_condition, query_addr);
            } else {
                for (int i = 0; i < menu.getFunction_text().getTabs().size(); i++) {
                    JsMenuTab tab = menu.getFunction_text().getTabs().get(i);
                    titles.add(tab.getName());
                    addFragment(ID, 6, secondaryType, tab.getCondition(), tab.getQueryAddr());
                }
                // The offscreen limit equals the tab count, so every tab stays in memory and keeps
                // its loaded data when the user switches.
                view_pager.setOffscreenPageLimit(menu.getFunction_text().getTabs().size());
                isNoTab = false;
            }

        } else if (isToDo) {
            int type;
            // To-do pages use type 4 for IDs 10002 and 10004, type 3 for ID 59 and type 1
            // otherwise, with no condition or address.
            if (ID == 10002 || ID == 10004) {
                type = 4;
            } else if (ID == 59) {
                type = 3;
            } else {
                type = 1;
            }
            addFragment(ID, type, secondaryType, "", "");
            view_pager.setOffscreenPageLimit(1);
        } else {
            // ID 32 gets three tabs, and the order of the titles must stay aligned with the
            // fragment types 3, 1 and 2. An explicit tab jump drops the incoming query condition
            // for all three pages.
            if (ID == 32) {
                titles.add(getString(R.string.inuse));
                titles.add(getString(R.string.scrapped));
                titles.add(getString(R.string.sold));
                String query_condition_it = query_condition;
                if (tab_to_jump != -1) {
                    query_condition_it = "";
                }
                addFragment(ID, 3, secondaryType, query_condition_it, query_addr);
                addFragment(ID, 1, secondaryType, query_condition_it, query_addr);
                addFragment(ID, 2, secondaryType, query_condition_it, query_addr);
                view_pager.setOffscreenPageLimit(3);

            } else {
                // Every other module starts with a type 2 page. The IDs listed below add a second
                // type 3 page with the all and related-to-me titles; ID 74 does so only when the
                // inventory tabs setting is enabled.
                addFragment(ID, 2, secondaryType, "", "");
                if (ID == 77 || ID == 108 || ID == 109 || (ID == 74 && GlobalData.getInstance().isStk_inventory_tabs_enable() == true) || ID == 110) {
                    titles.add(getString(R.string.all));
                    titles.add(getString(R.string.related_to_me));
                    addFragment(ID, 3, secondaryType, "", "");
                    view_pager.setOffscreenPageLimit(2);
                } else if (ID == 82 || ID == 84 || ID == 34 || ID == 35 || ID == 38 || ID == 170 || ID == 45 || ID == 404 || ID == 39 || ID == 405) {
                    titles.add(getString(R.string.all));
                    titles.add(getString(R.string.related_to_me));
                    addFragment(ID, 3, secondaryType, "", "");
                    view_pager.setOffscreenPageLimit(2);
                } else if (ID == 40) {
                    titles.add(getString(R.string.all));
                    titles.add(getString(R.string.related_to_me));
                    addFragment(ID, 3, secondaryType, "", "");
                    view_pager.setOffscreenPageLimit(2);
                } else if (ID == 59 || ID == 104 || ID == 107 || ID == 53 || ID == 56 || ID == 1414 || ID == 1415) {
                    titles.add(getString(R.string.all));
                    titles.add(getString(R.string.related_to_me));
                    addFragment(ID, 3, secondaryType, "", "");
                    view_pager.setOffscreenPageLimit(2);
                } else {
                    view_pager.setOffscreenPageLimit(1);
                }
            }
        }

        // Tells the ViewPager about the pages added after setAdapter was called in initViews.
        adapter.notifyDataSetChanged();

        //控制indicator是否显示
        if (!isNoTab) {
            magic_indicator.setVisibility(View.VISIBLE);
        } else {
            magic_indicator.setVisibility(View.GONE);
        }
        // Loads page 0's filter view into the slide panel, since onPageSelected does not fire for
        // the initial page.
        changeSlideView(0);
    }

    /**
     * Serves pages straight from listFragment. FragmentPagerAdapter reuses a fragment it already
     * attached for a position, so getItem is called only when none exists.
     */
    class TabFragmentAdapter extends FragmentPagerAdapter {


        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listFragment.get(position);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Public accessors; isShowTab reflects isNoTab after initTabTitle may have forced tabs on.
     */
    public Boolean isShowSearch() {
        return isShowSearch;
    }

    public Boolean isShowTab() {
        return !isNoTab;
    }

    private void addFragment(int id, int type, int secondaryType, String queryCondition, String queryAddr) {

        // Creates a page through the factory, passing state_to_jump to every page, and appends it.
        // Its slide view is then registered under size - 1, which is the page's own position. The
        // cast requires every factory product to be a BaseMultiplexFragment.
        Fragment fragment = MultiplexFragmentFactory.createFragment(id, type, secondaryType, queryCondition, queryAddr, state_to_jump);
        listFragment.add(fragment);

        mSlideViewFactory.createSlideView(id, listFragment.size() - 1, ProjectMultiplexActivity.this, mSlideView, (BaseMultiplexFragment) fragment, mHandler);
    }

    private void bindTab(final ViewPager view_pager) {
        // Builds the tab strip from titles, with adjust mode spreading the titles across the
        // width. Clicking a title moves the ViewPager, whose listener in initClicks updates the
        // indicator. getIndicator returns null, so only the clip colour of the title marks the
        // selection.
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView simplePagerTitleView = new ClipPagerTitleView(context);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setTextColor(Color.BLACK);
                simplePagerTitleView.setClipColor(Color.parseColor("#0086e4"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view_pager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }
        };

        commonNavigator.setAdapter(adapter);
        magic_indicator.setNavigator(commonNavigator);


    }

    /**
     * 浮动按钮的显示与隐藏
     *
     * @param isManage 是否权限
     * @param addUrl
     */
    @Override
    public void ShowFloatButton(boolean isManage, String addUrl) {
        // For dynamic modules, a non-empty addUrl replaces add_addr and an empty one keeps the old
        // address; the button shows when an add address exists or isManage is true. For other
        // modules, isManage alone decides, and add_addr always takes addUrl, even when it is
        // empty.
        if (secondaryType == 5) {
            if (!StringUtils.isEmpty(addUrl)) {
                this.add_addr = addUrl;
            }
            float_action_button
                    .setVisibility(hasDynamicAddOperation() || isManage ? View.VISIBLE : View.GONE);
        } else {
            float_action_button.setVisibility(isManage ? View.VISIBLE : View.GONE);
            this.add_addr = addUrl;
        }
    }

    /**
     * 启动扫码界面
     */
    public void startScan() {
        // When camera permission is missing the dialog is shown, and scanning is still started
        // with request code 101. For request 101, onRequestPermissionsResult dismisses the dialog
        // and calls startScan again once permission is granted.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.carema_title), getString(R.string.scan_text));
        }
        ScanUtil.startScan(this, 101, new OnScanResultListener() {
            @Override
            public void onScanResult(String result, int wxRes, BarcodeFormat format) {
                doScanResult(result);
            }
        });
    }

    /**
     * 启动NFC界面
     */
    protected void startNfcScan() {

        // The result returns to onActivityResult under request code 104.
        Intent intent = new Intent(this, NfcActivity.class);
        startActivityForResult(intent, 104);
    }

    /**
     * 启动RFID界面
     */
    protected void startRfidScan() {

        // Uses the same NfcActivity and request code 104 as startNfcScan, so RFID and NFC results
        // are handled identically.
        Intent intent = new Intent(this, NfcActivity.class);
        startActivityForResult(intent, 104);
    }

    /**
     * 启动批量操作界面
     */
    protected void startBatchMenuOperation() {
        // An empty selection shows a toast and returns with select mode still on, so the user can
        // pick items. Otherwise the selection is sent according to the process method, and every
        // remaining path, including one with no operation set, leaves select mode.
        if (select_operation != null) {
            String selectString = getSelectString(select_operation);
            if (StringUtils.isEmpty(selectString)) {
                ToastUtils.showLong(getString(R.string.select_one));
                return;
            }
            int operationMode = select_operation.getProcess_method();
            if (operationMode == operation_interface) {
                batchOperation(select_operation.getAddr(), selectString);
            } else if (operationMode == operation_url) {
                batchOperationH5(select_operation.getAddr(), selectString);
            }

        }
        setSelectMode(null, false);
    }

    /**
     * 批量操作
     *
     * @param ids
     */

    private void batchOperation(String addr, String ids) {
        // The server reply arrives in mHandler with what 94, which refreshes the visible page when
        // the reply has a code key.
        String url = ApiUtil.getServerUrl();
        url += addr;
        ApiHelper.batchOperation(mHandler, url, ids, 94);
    }

    private void batchOperationH5(String addr, String ids) {

        // Opens the batch page with the token, an optional unit_id and the selected ids as query
        // parameters, and sets no title. It is started for result 110, so a RESULT_OK return
        // refreshes the list.
        UserLogonInfo info = UserLogonInfo.getInstance();
        //批量操作url地址
        String url = ApiUtil.getServerUrl();
        url += addr;
        url += "?token=";
        url += info.getToken();

        //添加unit_id参数
        if (UserLogonInfo.IsValidUnitNo()) {
            url += "&unit_id=";
            url += UserLogonInfo.getUnitNo();
        }
        url += "&ids=";
        url += ids;
        Intent intent = new Intent(this, DetailsActivity.class);

        DetailEntity entity = new DetailEntity();
        entity.setDetailUrl(url);
        intent.putExtra("detail", entity);
        startActivityForResult(intent, 110);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The dialog is dismissed for every request code before the camera result is checked.
        DialogUtil.dismissPermissDialog(permissPopup);
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSelect(int position, String text) {
        // Popup rows picked from initRightButton arrive here with their text; the position is not
        // used, since the name identifies the action.
        StartScanByParam(text);
    }

    public void StartScanByParam(String itemText) {
        // Dispatches by display name, ignoring case: the scan label opens the camera and "rfid"
        // opens NfcActivity. Any other name enters select mode for the first batch operation with
        // that name, and a name that matches none does nothing.
        if (itemText.equalsIgnoreCase(getString(R.string.scan))) {
            startScan();
        } else if (itemText.equalsIgnoreCase("rfid")) {
            startRfidScan();
        } else {
            if (null != batchOperations && batchOperations.size() > 0) {

                Iterator<MenuOperation> iterator = batchOperations.iterator();
                while (iterator.hasNext()) {
                    MenuOperation operation = iterator.next();
                    if (itemText.equalsIgnoreCase(operation.getName())) {
                        setSelectMode(operation, true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onNfcResult(String nfcResult) {
        doNFCResult(nfcResult);
    }
}

/*
 * Integer codes shared across the app, mostly values for Message.what that tell a Handler which
 * request or UI step it is acting on, plus a few separate enumerations: GPS states, patrol input
 * types, result codes and one string key. Every field is a compile-time constant, so its value is
 * copied into each class that reads it, and changing one means recompiling those callers too.
 */
package cn.valdafen.edm2.utils;

public class WhatConst {

    /**
     * A string, unlike every other field here, so it cannot serve as a Message.what code.
     */
    public final static String SMS_AUTH_KEY="YOUR_SMS_AUTH_KEY";

    /**
     * Message codes are hexadecimal and not declared in numeric order; apart from the separate
     * enumerations further down, no two codes from 0x0001 to 0x0067 share a value, so a new code
     * must be checked against the whole class, and 0x0068 is not yet taken.
     */
    public final static int LOGIN = 0x0001;
    public final static int UPDATE_CANCEL=0x0006;
    public final static int TEST_IP = 0x0007;
    public final static int GET_USER_MESSAGE = 0x0008;
    public static final int GET_UNREAD_MESSAGE_COUNT = 0x0009;
    //设置消息已读
    public static final int SET_MESSAGE_READ_STATE = 0x000A;
    public static final int DELETE_SELECT_MESSAGE = 0x000B;
    public static final int GET_USER_MENU = 0x000C;//获取用户菜单
    public static final int GET_USER_BACKLOG = 0x000D;
    public static final int GET_PROJECT_LIST = 0x000E;
    public static final int CHANGE_PASS = 0x000F;
    public static final int QUERY_PICKING=0x0010;//出库
    public static final int QUERY_MATERIAL_LEDGER = 0x0011;
    public static final int QUERY_INVENTORY_COUNT=0x0012;
    public static final int QUERY_MATERIAL_STOCK_OUT=0x0013;
    public static final int QUERY_MATERIAL_STOCK_IN=0x0014;
    public static final int STATISTICS_MATERIAL_OUT_IN=0x0015;
    public static final int STATISTICS_MATERIAL_PICKING=0x0016;
    public static final int QUERY_DEVICE_LEDGER=0x0017;
    public static final int QUERY_DEVICE_REPORT_LIST=0x0018;
    public static final int QUERY_DEVICE_MAINTAIN_PLAN=0x0019;
    public static final int QUERY_DEVICE_MAINTAIN_TASK=0x001A;
    public static final int QUERY_MY_DEVICE_MAINTAIN_TASK=0x001B;
    public static final int QUERY_DEVICE_ALLOCATION=0x001C;//调配
    public static final int QUERY_DEVICE_SCRAP= 0x001D;
    public static final int QUERY_DEVICE_SOLD= 0x001E;
    public static final int STATISTICS_DEVICE_NUM = 0x001F;
    public static final int GET_DEVICE_STATIC=0x0020;
    public static final int GET_STAFF_STATIC=0x0021;
    public static final int QUERY_DEVICE_FAULT_STATIC= 0x0024;
    /**
     * These two sit between 0x0021 and 0x0024 numerically even though they are declared after
     * 0x0024.
     */
    public static final int DEFFER_TYPE_MAINTAIN_NUM = 0x0022;
    public static final int DEFFER_TYPE_MAINTAIN_MONEY = 0x0023;
    //巡检相关请求
    public static final int QUERY_PATROL_PLAN= 0x0025;
    public static final int QUERY_PATROL_TASK= 0x0026;
    public static final int QUERY_PURCHASE= 0x0027;//采购
    public static final int GET_PUSH_TOKEN= 0x0028;//广播友盟推送token
    public static final int GET_WARE_HOUSE_LIST= 0x0029;//获取仓库列表
    public static final int GET_TODO_COUNT= 0x002B;
    public static final int GET_BASE_TYPE_MATERIAL_CATE= 0x002A;//物资类别
    public static final int GET_DEPARTMENT_LIST= 0x002C;
    public static final int GET_LOCATION_LIST= 0x002D;
    public static final int GET_BASE_TYPE_DEVICE_CATE= 0x002E;//设备类别
    public static final int GET_PATROL_TASK_DETAIL= 0x002F;
    //巡检系列
    public static final int GET_PATROL_ITEMS= 0x0030;
    public static final int QUERY_DEVICE_OUT_REPAIRING_LIST= 0x0031;//派修任务列表

    public static final int UPDATE_PATROL_RECORD_ITEM= 0x0032;
    public static final int START_PATROL_TASK= 0x0033;//开始巡检任务
    public static final int END_PATROL_TASK= 0x0034;//结束巡检任务
    public static final int ADD_PATROL_RECORD= 0x0035;
    //消息盒子
    public static final int GET_NOTICES= 0x0036;//系统公告
    //巡检状态更改
    public static final int PATROL_TASK_STATE= 0x0038;
    //盘点任务
    public static final int QUERY_DEVICE_INVENTORY= 0x0037;

    public static final int GET_MY_PATROL_TASK= 0x0039;
    //录入巡检任务
    public static final int UPLOAD_PATROL_TASK= 0x003A;

    public static final int GET_APP_INFO= 0x003C;

    public static final int SHOW_TOAST= 0x003B;



    /**
     * 0x0045, with 0x0043 and 0x0044 below, follows 0x003C in the file, while 0x003D to 0x0042 are
     * declared further down.
     */
    public static final int LOGIN_REQUEST= 0x0045;//自动登录返回数据

    public static final int INIT_RECYCLER_VIEW= 0x0043;//初始化RecyclerView
    public static final int INIT_RECYCLER_VIEW_DATA= 0x0044;//初始化RecyclerView


    /**
     * Input types for dynamic patrol items, counted from zero; OPTION equals LOGIN's value, so
     * these cannot share a switch with message codes, since Java rejects duplicate case labels.
     */
    public static final int PATROL_DYNAMIC_TYPE_TEXT = 0;//文本输入
    public static final int PATROL_DYNAMIC_TYPE_OPTION = 1;//选择题

    public static final int GET_SYS_GOBLE_PARAM = 0x0046;//获取系统参数

    public static final int QUERY_OVER_HAUL_TASK = 0x0047;//获取过检任务列表
    public static final int QUERY_OVER_HAUL_PLAN = 0x0048;//获取过检计划列表

    public static final int GET_BASE_TYPE_OVER_HAUL_TYPE = 0x0049;//过检类型

    public static final int GET_DEVICE_COUNTS = 0x004A;//设备数量
    public static final int GET_TASK_COUNTS = 0x004B;//工作任务数量

    public static final int QUERY_DEVICE_ACCEPT = 0x003F;//设备验收
    public static final int QUERY_PURCHASE_PLAN = 0x003E;//采购计划
    public static final int QUERY_FAULT_MANAGEMENT = 0x003D;//故障管理
    public static final int GET_APP_INFO_VERSION = 0x005D;//更新配置
    public static final int PASSWORD_OVERDUE_DAY = 0x0061;
    public static final int GET_BASE_TYPE_DEVICE_STATE = 0x0040;
    public static final int DOWMLOAD_DEVICE_INVENTORY = 0x0041;
    public static final int UPLOAD_DEVICE_INVENTORY = 0x0042;


    public static final int QUERY_SPOT_PLAN=0x0062;
    public static final int QUERY_SPOT_TASK=0x0063;
    public static final int QUERY_MAINTAIN_TASK=0x0064;
    public static final int QUERY_MAINTAIN_TASK_RECORDS=0x0065;
    public static final int THIRD_PARTY_LOGIN=0x0066;
    public static final int LOGOUT=0x0067;
    public static final int OFF_ACCOUNT=0x005C;//注销登陆
    public static final int REFRESH_UNREAD_MSG=0x0057;//刷新消息未读数
    public static final int QUERY_DYNAMIC_LIST=0x0055;
    public static final int IF_NEW_REPORT_ORDER=0x0056;
    public static final int DISSMISS_SLIDE= 0x0054;

    public static final int UI_START_SACN= 0x0053;
    public static final int  QUERY_SP_INUSE_LIST=0x0051;
    public static final int  QUERY_STOCK_LAERT_LIST=0x0050;
    public static final int  QUERY_SP_WARNNING_LIST=0x0052;
    public static final int  QUERY_STOCK_ALLOCATION_LIST=0x0058;
    public static final int  QUERY_PART_APPLICATION_LIST=0x0059;
    public static final int  QUERY_ENABLE_MESSAGE_PUSH=0x005A;
    public static final int  UPDATE_ENABLE_MESSAGE_PUSH=0x005B;

    public static final int  SEND_SMS=0x005F;
    public static final int  VERIFY_SMS_CODE=0x0060;
    public static final int  CONFIRM_QR_CODE_LOGIN=0x004D;
    public static final int  SCAN_LOGIN_QR_CODE=0x004C;
    public static final int  CANCEL_QR_CODE_LOGIN=0x004E;

    public static final int  GET_MY_PATROL_TASK_RECORDS=0x004F;
    /**
     * GPS states form their own 0 to 4 sequence, and 1 to 4 equal LOGIN, WELCOME_TIMER,
     * GET_USER_INFO and EDIT_USER_INFO, so a state variable and a message code must be compared in
     * separate switches.
     */
    public static final int  GPS_STATE_NULL=0x0000;
    public static final int  GPS_STATE_WAIT_ENABLE_GPS=0x0001;
    public static final int  GPS_STATE_WAIT_PERMISSION=0x0002;
    public static final int  GPS_STATE_WAIT_GPS=0x0003;
    public static final int  GPS_STATE_SUCCESS=0x0004;

    public static final int BATCH_OPERATION= 0x005E;

    /**
     * Result codes in decimal, kept apart from the message codes: ERROR_OK shares 0 with
     * GPS_STATE_NULL, and 623 lies outside the hex message range.
     */
    public static final int ERROR_OK = 0;

    public static final int ERROR_NEED_SMS_CODE = 623;

    /**
     * Decimal 1000 and 1001 lie far above the highest hex message code, 0x0067 (103), so they
     * cannot clash with it.
     */
    public static final int HANDLE_TIMER = 1000;
    /**
     * These four fill 0x0002 to 0x0005, the gap between LOGIN and UPDATE_CANCEL at the top of the
     * class.
     */
    public static final int WELCOME_TIMER = 0x0002;
    public static final int GET_USER_INFO = 0x0003;
    public static final int HANDLE_DWONLOAD_PIC = 1001;
    public static final int EDIT_USER_INFO=0x0004;
    public static final int VERIFY_TOKEN=0x0005;

    /**
     * Another zero-based value, equal to ERROR_OK and GPS_STATE_NULL, so it belongs only in
     * comparisons against other inspection device types.
     */
    public static final int INSPECTION_DEVICE_TYPE_ZC= 0;//CORS分站

    public static final int KEYCODE_POC = 290;//POC模块消息发送码

}

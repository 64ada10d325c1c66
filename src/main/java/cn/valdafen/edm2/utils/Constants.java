/*
 * Holds integer and string codes shared across the app: list and module categories, login states,
 * permission IDs, page-jump states, request codes, picker kinds, and notification and action
 * numbers. Each group is a plain set of static constants with no behavior of its own. Values
 * repeat across groups and sometimes within one group, so a number has meaning only together with
 * the group that the receiving code expects.
 */
package cn.valdafen.edm2.utils;

public class Constants {
	//=================
	public final static int LIST_DEV_LEDGER_ALL=0;
	/**
	 * Ledger list filters run 0 to 3, with ALL at 0.
	 */
	public final static int LIST_DEV_LEDGER_SCRAP=1;
	public final static int LIST_DEV_LEDGER_SOLD=2;
	public final static int LIST_DEV_LEDGER_INUSE=3;


	/**
	 * List kinds run 1 to 6; the fault list codes below reuse 1 to 4, and LIST_DYNAMIC reuses 5,
	 * equal to LIST_TYPE_ASSIGN.
	 */
	public final static int LIST_TYPE_AUDIT = 1;
	public final static int LIST_TYPE_LIST = 2;
	public final static int LIST_TYPE_RELEVANT = 3;
	public final static int LIST_TYPE_ACCEPTANT = 4;
	public final static int LIST_TYPE_ASSIGN = 5;
	public final static int LIST_TYPE_DYNAMIC = 6;

	public final static int LIST_FAULT_TODAY = 1;
	public final static int LIST_FAULT_ASSIGH = 2;
	public final static int LIST_FAULT_NEED_HANDLE = 3;
	public final static int LIST_FAULT_ACCEPTANT = 4;

	public final static int LIST_DYNAMIC = 5;

	//列表分类
	public final static int MODEL_CATE_EQUIOMENT_BOOK = 1;//台帐列表
	/**
	 * Module categories continue from 1 up to 14 with no gaps.
	 */
	public final static int MODEL_CATE_PRUCHASE = 2;//采购列表
	public final static int MODEL_CATE_TRANSFER = 3;//调拨
	public final static int MODEL_CATE_REPAIR = 4;//报修
	public final static int MODEL_CATE_MAINTAIN = 5;//保养
	public final static int MODEL_CATE_INSPECTION = 6;//巡检
	public final static int MODEL_CATE_OVERHAUL = 7;//检修
	public final static int MODEL_CATE_MEASURE = 8;//计量
	public final static int MODEL_CATE_STOCK = 9;//仓库管理
	public final static int MODEL_CATE_LIAOHAO = 10;
	public final static int MODEL_CATE_DIAOBO = 11;
	public final static int MODEL_CATE_TEZHONG = 12;
	public final static int MODEL_CATE_PARTS = 13;
	public final static int MODEL_CATE_CMK = 14;

	//设备类型
	public final static int MODEL_TYPE_FIXED=0;//定点设备
	/**
	 * Device kinds run 0 to 2, with the fixed kind at 0.
	 */
	public final static int MODEL_TYPE_DYNIMiC=1;//动态设备
	public final static int MODEL_TYPE_OUTLINK=2;//外链

    //========LOGON STATE CODE==========
	public final static int LOGON_WARTTING=0;//未输入
	public final static int LOGON_SUCESS=1;//成功
	public final static int LOGON_FAILED=2;//错误
	/**
	 * The cannot-log-on state is 163, outside the 0 to 2 range of the other logon states.
	 */
	public final static int LOGON_CANNOT_LOGON=163;//无法登录
	//====================

	//代办类型
	public final static int TODO_CATE_APPROVE = 1;//审批
	public final static int TODO_CATE_TODO = 2;//待办

	//权限ID
	public final static int ID_VALID = -1;//有效数据（用于界面跳转判断，某个模块是否需要隐藏）
	/**
	 * Each permission ID is a fixed number paired with the module in its comment; the numbers
	 * follow no order across modules.
	 */
	public final static int ID_SHEBEI_TAIZHANG = 32;//设备台账
	public final static int ID_SHEBEI_TONGJI = 93;//设备统计
	public final static int ID_SHEBEI_YANSHOU = 312;//设备验收
	public final static int ID_SHEBEI_YUYUE = 64;//设备预约

	public final static int ID_CAIGOU_GUANLI = 82;//采购管理
	public final static int ID_CAIGOU_JIHUA = 84;//采购计划

	public final static int ID_DIAOBO_ZHUANYI = 34;//调拨/转移

	public final static int ID_SHEBEI_BAOFEI = 35;//设备报废

	public final static int ID_TEZHONGSHEBEI = 401;//特种设备
	public final static int ID_SHEBEIJIANYAN = 404;//设备检验
	public final static int ID_SHEBEI_GUIHUAN = 405;//设备归还

	public final static int ID_SHEBEI_BIANMAI = 38;//设备变卖
	public final static int ID_SHEBEI_JIEYONG = 39;//设备借用

	public final static int ID_SHEBEI_PANDIANJIHUA = 8041;//盘点计划
	public final static int ID_SHEBEI_PANDIAN = 40;//设备盘点

	public final static int ID_WEIWAI_WEIXIU = 45;//委外维修
	public final static int ID_BAOXIU_LIEBIAO = 42;//报修列表
	public final static int ID_WEIXIUJIHUA = 170;//维修计划
	public final static int ID_WEIXIU_TONGJI = 94;//维修统计

	public final static int ID_YANGHU_TONGJI = 92;//养护统计
	/**
	 * Acceptance and review IDs use the 10001 to 10005 block: 10001 awaiting acceptance, 10002
	 * overhaul, 10003 inspection, 10004 maintenance, 10005 metering result review.
	 */
	public final static int ID_BAOYANG_YANSHOU = 10004;//保养验收
	public final static int ID_BAOYANG_JIHUA = 52;//保养计划
	public final static int ID_BAOYANG_RENWU = 53;//保养任务

	public final static int ID_JIANXIU_JIHUA = 56;//检修计划
	public final static int ID_JIANXIU_RENWU = 59;//检修任务
	public final static int ID_JIANXIU_YANSHOU = 10002;//检修验收

	public final static int ID_XUNJIAN_JIHUA = 103;//巡检计划
	public final static int ID_XUNJIAN_RENWU = 104;//巡检任务
	public final static int ID_XUNJIAN_YANSHOU = 10003;//巡检验收

	public final static int ID_JILIANG_JIHUA = 1411;//计量计划
	public final static int ID_JILIANG_RENWU = 1412;//计量任务
	public final static int ID_JILIANG_TAIZHANG = 1413;//计量台账
	public final static int ID_JILIANG_TIXING = 1414;//计量提醒
	public final static int ID_JILIANG_JILU = 1415;//计量记录
	public final static int ID_JILIANG_JIEGUO_SHENHE = 10005;//计量结果审核

	public final static int ID_RUKU_GUANLI = 72;//入库管理
	public final static int ID_CHUKU_GUANLI = 73;//出库管理
	public final static int ID_KUCUN_PANDIAN = 74;//库存盘点
	public final static int ID_KUCUN_TAIZHANG = 75;//库存台账
	public final static int ID_MATERIALS_BILL = 79;//物资台账
	public final static int ID_KUCUN_YUJING = 80;//库存预警
	public final static int ID_KUCUN_TONGJI = 95;//库存统计
	public final static int ID_LINGLIAO_SHENQING = 77;//领用申请
	public final static int ID_KUAISU_BAOXIAO = 10111;//快速报销

	public final static int ID_SPOT_PLAN = 2024000;//点检计划

	public final static int ID_DAI_YANSHOU = 10001;//待验收

	public final static int ID_PART_APPLICATION = 109;//备件申请
	public final static int ID_PART_SCRAP = 110;//备件报废
	public final static int ID_STOCK_ALLOCATION = 108;//备件调拨
	public final static int ID_BEIJIAN_ZAIYONGBEIJIAN = 711;//在用备件
	public final static int ID_BEIJIAN_GENGHUANYUJING = 712;//备件更换预警

	public final static int ID_DAILY_SPOT_CHECK =107;//日常点检
	public final static int ID_YICHANGXIANG = 105;//异常项
	public final static int ID_LISHI_GUZHANG = 343;//历史故障
	public final static int ID_SHISHI_GUZHANG = 342;//实时故障

	//页面跳转 Intent extras
	public final static int DEFAULT_STATE_TO_JUMP = 4444444;
	/**
	 * The jump states 0 to 3 are distinct from each other and from DEFAULT_STATE_TO_JUMP.
	 */
	public final static int SHOW_ADD_BTN = 0;//添加按钮
	public final static int HIDE_ADD_BTN = 1;//隐藏添加按钮
	public final static int SHOW_SCAN_BTN = 2;//扫描按钮
	public final static int AUTO_NEXT = 3;//设置模式下，自动跳转下一条

	public final static int POS_LEFT = 0;//气泡提示在左侧
	public final static int POS_RIGHT = 1;//气泡提示在右侧

	//========扫描库设置=========
	public final static int SCAN_LIB_CZXING = 1;
	/**
	 * Scanner libraries are chosen by 1 to 3; no value 0 is defined.
	 */
	public final static int SCAN_LIB_ZBAR = 2;
	public final static int SCAN_LIB_WECHAT = 3;

    //==========图片拾取相关===========
	public final static int REQUEST_CODE_SCAN = 101;//扫描
	/**
	 * Request codes from 101 to 114 are all distinct, so a result or permission callback can tell
	 * each request apart by its code.
	 */
	public final static int REQUEST_CODE_CAMRA_AUDIO = 111;//拍照和录音
	public final static int REQUEST_CODE_AUDIO = 112;//录音
	public final static int REQUEST_CODE_LOCATION = 113;//定位
	public final static int REQUEST_CODE_SPEECH_TO_TEXT = 114;//语音转文字
	public final static int REQUEST_TID_BIND = 102;//TID绑定
	public final static int REQUEST_CODE_SCAN_UHF = 103;//UHF扫描
	public final static int REQUEST_CODE_NFC = 104;//NFC 请求
	public final static int REQUEST_CODE_CAMRA = 105;//拍照
	public final static int REQUEST_CODE_STROAGE = 106;//相册
	public final static int FILE_PICKER_REQUEST_CODE = 107;
	public final static int INSTALL_PACKAGES_REQUESTCODE  = 108;
	public final static int DETAIL_NEW_PAGE = 109;
	public final static int DETAIL_FOR_OPERATION = 110;

	//==========类别==============

	public final static int photo_picker = 1;
	/**
	 * The _new picker values are single bits, 1, 16, 256 and 4096, so several picker kinds can be
	 * OR-ed into one int and tested with &; the plain values 1 to 4 cannot be combined that way.
	 */
	public final static int photo_picker_new = 1;
	public final static int video_picker = 2;
	public final static int video_picker_new = 1<<4;
	public final static int album_picker = 3;
	public final static int album_picker_new = 1<<8;
	public final static int file_picker = 4;
	public final static int file_picker_new = 1<<12;


	/**
	 * Cell style codes are 0, 1 and 3; 2 is not defined here.
	 */
	public final static int CTYPE_TEXT = 0;// cell的右边部分是样式
	public final static int CTYPE_COLOR_BLOCK = 1;// cell为color_block样式

	public final static int CTYPE_ICON = 3;// cell图标样式

	public final static int DES_TYPE_TEXT = 1;// 表述内容为文本
	public final static int DES_TYPE_MD5 = 0;// 表述内容为MD5

	/**
	 * refresh_data and get_authkey share this block with the notify codes, which use 8 to 17; none
	 * of these twelve values repeat.
	 */
	public final static int refresh_data= 21;//刷新信息 刷新数据显示界面
	public final static int get_authkey= 25;//获取authkey
	public final static int notify_auth_key_result= 10;//获取authkey回调
	public final static int notify_is_nfc= 11;//获取是否支持NFC
	public final static int notify_is_support_speech_to_text= 17;//获取是否支持语音转文本
	public final static int notify_watermark_carema= 12;//水印相机
	//方法通知
	public final static int notify_data_change= 14;//数据通知:将动态加载的数据在网页上显示出来
	public final static int notify_is_uhf = 8;//获取是否支持RFID超高频
	public final static int notify_nfc_result= 9;//获取nfc标签内容
	public final static int notify_inspection_data= 15;//巡检点数据
	public final static int notify_version_name= 13;//版本号
	public final static int notify_speech_to_text= 16;//语音转文字结果


	/**
	 * In this block 1, 4, 6 and 7 each name two constants: method_type_close and cjt_scan_result,
	 * return_atm_id and tid_bind_supported, start_scan and start_record, play_record and
	 * back_button_pressed, so a receiver sees one number for each pair.
	 */
	public final static int return_record = 3;
	public final static int method_type_close = 1;
	public final static int return_atm_id = 4;
	public final static int play_record = 7;
	public final static int start_scan = 6;
	public final static int start_record = 6;
	public final static int back_button_pressed = 7;
	public final static int operation_state = 8;
	public final static int relogin= 15;
	public final static int cjt_scan_result = 1;//扫描结果
	public final static int tid_bind_result = 2;//TID绑定结果
	public final static int tid_bind_supported = 4;//是否支持TID绑定
	public final static int tid_result = 5;//TID读取结果

	/**
	 * The action codes from start_nfc to click_search use nineteen distinct values between 10 and
	 * 32; they overlap the notify codes, for example 14 is both start_scan_by_js and
	 * notify_data_change.
	 */
	public final static int start_nfc = 26;//启动NFC
	public final static int show_scan_button= 10;//显示扫描按钮
	public final static int start_scan_by_js= 14;//启动扫描
	public final static int close_rfid= 12;
	public final static int html_load_finished= 13;//页面加载完毕
	public final static int inspection= 30;//巡检操作
	public final static int huanxu_share= 23;//分享
	public final static int new_photo= 29;//新拍照
	public final static int photo= 22;//拍照
	public final static int refresh_h5= 28;//刷新h5
	public final static int is_support_nfc= 27;//是否支持NFC
	public final static int get_gps = 24;//获取GPS定位信息
	public final static int is_uhf = 19;//是否支持rfid
	public final static int is_support_speech_to_text = 32;//是否支持语音转文本
	public final static int speech_to_text = 31;//语音转文字
	public final static int start_read_uhf= 20;//APP启动UHF读卡
	public final static int get_user_token= 16;//获取用户token
	public final static int click_close= 17;//点击关闭
	public final static int click_search= 18;//点击查询

	/**
	 * These five codes run 3 to 7 in order.
	 */
	public final static int SHARE_URL = 3;//分享链接
	public final static int GET_GPS = 4;//获取GPS定位信息
	public final static int START_NFC = 5;//启动NFC
	public final static int GET_AUTH_KEY = 6;//获取authkey
	public final static int GET_INSPECTION_DATA = 7;//获取巡检点信息

	/**
	 * Version markers are two-decimal strings, not numeric values.
	 */
	public static final String emd_version100 = "1.00";
	public static final String emd_version200 = "2.00";

	public final static int ERR_USER_NOT_BOUND = 632;

	/**
	 * NEXT, SAVE, UNDERLINE and CONNECT_BIND_DEVICE are 1, 2, 4 and 8, single bits that fit
	 * together in one int, for example NEXT | SAVE is 3.
	 */
	public final static int NEXT = 1;
	public final static int SAVE = 2;
	public final static int UNDERLINE = 4;

	public final static int CONNECT_BIND_DEVICE = 8;

	public final static int NO_TIP_AGAIN = -1;//不再提示
	public final static int TIP_NORMAL = 0;

	/**
	 * Pinned is 1 and normal is 0, so an int left at its default 0 reads as normal.
	 */
	public final static int TYPE_TOP = 1;//置顶
	public final static int TYPE_NORMAL= 0;

	//=======巡检状态===========
	public static final int partol_state_all = 0;//全部
	/**
	 * Patrol states run 0 to 5, with 0 meaning all rather than one single state.
	 */
	public static final int partol_state_checked = 1;//已巡检
	public static final int partol_state_unchecked = 2;//未巡检
	public static final int partol_state_abnormal = 3;//异常
	public static final int partol_state_skip = 4;//跳过
	public static final int partol_state_during = 5;//巡检中（当前设备）

}

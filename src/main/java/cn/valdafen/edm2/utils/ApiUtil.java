/*
 * Builds every server address the app calls from one mutable base, SERVER_URL, and adds helpers
 * for request dispatch, hashing and TLS setup. The static fields are computed once when the class
 * loads. After setServerUrl changes the base, InitUrl must run to rebuild SERVER_BASE_URL,
 * IMAGE_URL and the endpoint constants. The getter methods concatenate at call time: those built
 * on SERVER_URL follow a change at once, while those built on SERVER_BASE_URL follow only after
 * InitUrl. isServerPage and isCanUpdate also compare against the current SERVER_URL.
 * isReloginHandling is a flag shared across threads and cleared by resetReloginFlag, and
 * sendRequest hands each request to its own RequestThread.
 */
package cn.valdafen.edm2.utils;

import android.net.Uri;
import android.os.Handler;

import cn.valdafen.edm2.utils.log.LogUtil;
import cn.valdafen.edm2.utils.push.Rom;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ApiUtil {
    public static final Boolean isAppStore = false;
    /**
     * The LAN and WAN fields start with the same address, and only the WAN one feeds SERVER_URL at
     * class load.
     */
    public static  String SERVER_URL_LAN = "https://tpm-test.example/";
    public static  String SERVER_URL_WAN = "https://tpm-test.example/";
    /**
     * Mutable base for every other address here. setServerUrl replaces it and always leaves a
     * trailing slash, which the suffixes below rely on, e.g. SERVER_URL + "upload/".
     */
    public static  String SERVER_URL = SERVER_URL_WAN;
    public static final String SERVER_SAAS_DEMO = "demo";
    public static final String SERVER_SAAS_SHENHE = "shenhe";
    /**
     * Host fragment without a scheme, so contains() matches it in both http and https addresses;
     * isCanUpdate repeats the same text as a literal.
     */
    public static final String SERVER_URL_SAAS = "//saas.appvendor.example";
    public static  String SERVER_BASE_URL = SERVER_URL + "mApi" + "/";
    /**
     * Same rule as SERVER_BASE_URL: only InitUrl rebuilds it after the base changes.
     */
    public static  String IMAGE_URL = SERVER_URL + "upload/";
    /**
     * A plain key, not derived from SERVER_URL, so InitUrl leaves it alone.
     */
    public static  String PRIVACY = "privacy";
    //登录注册
    public static  String GET_VERIFY_CODE = SERVER_BASE_URL + "sendVerifyCode";
    //项目列表
    public static  String GET_PROJECT_LIST = SERVER_BASE_URL + "GetProjectList";
    //物料出入库统计
    public static  String STATISTICS_MATERIAL_OUT_IN = SERVER_BASE_URL + "statisticsMaterialOutIn";
    //工作状况统计
    public static  String STATISTICS_MATERIAL_PICKING = SERVER_BASE_URL + "staticsMaterialPicking";

    //我的设备维护任务
    public static  String QUERY_MY_DEVICE_MAINTAIN_TASK = SERVER_BASE_URL + "queryMyDeviceMaintainTask";
    //设备故障状况统计
    public static  String STATISTICS_DEVICE_NUM = SERVER_BASE_URL + "statisticsDeviceNum";
    //设备状态统计
    public static  String GET_DEVICE_STATIC = SERVER_BASE_URL + "getDeviceStatic";
    //职员统计
    public static  String GET_STAFF_STATIC = SERVER_BASE_URL + "getStaffStatic";
    //各项目延误类型起修次数
    public static  String DEFFER_TYPE_MAINTAIN_NUM = SERVER_BASE_URL + "defferTypeMaintainNum";
    //各项目延误类型金额
    public static  String DEFFER_TYPE_MAINTAIN_MONEY = SERVER_BASE_URL + "defferTypeMaintainMoney";
    //故障频次统计
    public static  String QUERY_DEVICE_FAULT_STATIC = SERVER_BASE_URL + "queryDeviceFaultStatic";
    /**
     * volatile makes a write from one thread visible to the others without locking. It does not
     * make a read followed by a write atomic.
     */
    public static volatile boolean isReloginHandling = false;
    /**
     * Clears the flag and always writes false.
     */
    public static void resetReloginFlag(){
        isReloginHandling = false;
    }
    ///接口路径

    public static  String getSchme(){
        int len = 7;
        boolean https = ApiUtil.SERVER_URL.startsWith("https://");
        if(https){
            len = 8;
        }
        String url = ApiUtil.SERVER_URL.substring(len);
        return url;
    }
    /**更新消息接收设置*/
    public static String updateEnableMessagePush(){
        // Uses "mobApi/" directly under SERVER_URL instead of the "mApi/" base. Because it reads
        // SERVER_URL on each call, it follows setServerUrl even before InitUrl runs.
        return SERVER_URL+"mobApi/updateEnableMessagePush";
    }

    /**查询消息接收设置*/
    public static String queryEnableMessagePush(){
        return SERVER_URL+"mobApi/queryEnableMessagePush";
    }    /**账号注销*/
    public static String offAccount(){
        return SERVER_URL+"mobApi/offAccount";
    }    /**登出*/
    public static String Logout(){
        // Getters built on SERVER_BASE_URL point at a new server only after InitUrl has rebuilt
        // that base.
        return SERVER_BASE_URL+"Logout";
    }

    /**获取验证码*/
    public static String GetVerufyCode(){
        // Gives the same text as GET_VERIFY_CODE, but computes it on each call from the current
        // SERVER_BASE_URL instead of storing it.
        return SERVER_BASE_URL+"sendVerifyCode";
    }

    /**登陆请求*/
    public static String GetLoginRequest(){
        return SERVER_BASE_URL+"loginRequest";
    }

    /*登陆*/
    public static String Login(){
        return SERVER_BASE_URL+"login";
    }    /*第三方登录返回*/
    public static String ThirkPartyLogin(){
        return SERVER_BASE_URL+"thirdPartyLogin";
    }

    /**扫码登陆*/
    public static String GetScanLoginQrCode(){
        return SERVER_BASE_URL+"scanLoginQrCode";
    }
    /**确认扫码登陆*/
    public static String GetConfirmQrCodeLogin(){
        return SERVER_BASE_URL+"confirmQrCodeLogin";
    }

    /**取消扫码登陆*/
    public static String GetCancelQrCodeLogin(){
        return SERVER_BASE_URL+"cancelQrCodeLogin";
    }

    /**验证TOKEN*/
    public static String VerifyToken(){
        return SERVER_BASE_URL+"VerifyToken";
    }

    /**获取APP信息*/
    public static String getAppInfo(){
        return SERVER_BASE_URL+"getAppInfo";
    }



    /**修改密码*/
    public static String ChangePwd(){
        return SERVER_BASE_URL+"ChangePwd";
    }

    /**获取用户相关信息*/
    public static String GetUserInfo(){
        return SERVER_BASE_URL+"GetUserInfo";
    }
    /* 更新用户*/
    public static String UpdateUserInfo(){
        return SERVER_BASE_URL+"EditUserInfo";
    }
    /* 获取待办数量*/
    public static String GetTodoCount(){
        return SERVER_BASE_URL+"getTodoCount";
    }

    /*是不是存在新报件回单*/
    public static String ifNewReportOrder(){
        return SERVER_BASE_URL+"ifNewReportOrder";
    }

    /* 设备数量统计*/
    public static String GetDeviceCounts(){
        return SERVER_BASE_URL+"deviceCounts";
    }
    /*任务统计*/
    public static String GetTaskCounts(){
        return SERVER_BASE_URL+"taskCounts";
    }



    /* 消息管理*/
    public static String GetUserMsg(){
        return SERVER_BASE_URL+"GetUserMsg";
    }
    /* 获取消息未读条数*/
    public static String GetUnreadMsgCount(){
        return SERVER_BASE_URL+"GetUnreadMsgCount";
    }
    /*获取消息列表操作*/
    public static String OperateMsg(){
        return SERVER_BASE_URL+"OperateMsg";
    }


    /* 获取用户菜单状态*/
    public static String GetUserMenu(){
        return SERVER_BASE_URL+"GetUserMenu";
    }
    /*获取密码过期天数*/
    public static String GetPasswordOverduoDay(){
        return SERVER_BASE_URL+"getPasswordOverdueDay";
    }

    /* 获取仓库列表*/
    public static String GetWarehouseList(){
        return SERVER_BASE_URL+"warehouseList";
    }
    /* 获取项目列表*/
    public static String GetProjectList(){
        // Same text as the GET_PROJECT_LIST field, computed per call; the two can differ only
        // between setServerUrl and InitUrl.
        return SERVER_BASE_URL+"GetProjectList";
    }

    /*获取基础数据*/
    public static String GetBaseData(){
        return SERVER_BASE_URL+"GetBaseData";
    }
    /**领料单*/
    public static String QueryPicking(){
        return SERVER_BASE_URL+"queryPicking";
    }
    /*物料台账*/
    public static String QueryMaterialLedger(){
        return SERVER_BASE_URL+"queryMaterialLedger";
    }
    /* 安全库存预警*/
    public static String QuerySafeStockList(){
        return SERVER_BASE_URL+"safeStockList";
    }
    /*物料盘点*/
    public static String QueryInventoryCount(){
        return SERVER_BASE_URL+"queryInventoryCount";
    }
    /*物料出库*/
    public static String QueryMaterialStockOut(){
        return SERVER_BASE_URL+"queryMaterialStockOut";
    }
    /*物料入库*/
    public static String QueryMaterialStockIn(){
        return SERVER_BASE_URL+"queryMaterialStockIn";
    }

    public static String QueryInuseMaterialList(){
        return SERVER_BASE_URL+"QueryUseMeterialList";
    }

    public static String QuerySparepartWarnningList(){
        return SERVER_BASE_URL+"QueryWarnMeterialList";
    }

    public static String QueryStkStockAllocation(){
        return SERVER_BASE_URL+"queryStkStockAllocation";
    }
    public static String QueryStkPartScrap(){
        return SERVER_BASE_URL+"queryStkPartScrap";
    }
    public static String QueryPartNoApplication(){
        return SERVER_BASE_URL+"queryPartNoApplication";
    }


    /*物料申请单*/
    public static String QueryMaterialsBill(){
        return SERVER_BASE_URL+"queryMaterialApplication";
    }

    /*设备台账*/
    public static String QueryDevLedger(){
        return SERVER_BASE_URL+"queryDeviceLedger";
    }

    /*设备故障上报列表*/
    public static String QueryDevFautReportList(){
        return SERVER_BASE_URL+"queryDeviceReport";
    }

    /**维护计划列表*/
    public static String QueryMaintainPlanList(){
        return SERVER_BASE_URL+"queryDeviceMaintainPlan";
    }

    /**我的维护任务列表*/
    public static String QueryMaintainTaskList(){
        return SERVER_BASE_URL+"queryDeviceMaintainTask";
    }


    /**设备调拨单列表*/
    public static String QueryDevAllactionList(){
        return SERVER_BASE_URL+"queryDeviceAllocation";
    }

    /**设备报废单列表*/
    public static String QueryDevScrapList(){
        return SERVER_BASE_URL+"queryDeviceScrap";
    }

    /**设备销售单列表*/
    public static String QueryDevSoldList(){
        return SERVER_BASE_URL+"queryDeviceSold";
    }


    /**设备领用单列表*/
    public static String QueryBorrowingList(){
        return SERVER_BASE_URL+"queryDeviceCollar";
    }

    /**设备归还单列表*/
    public static String QueryReturnList(){
        return SERVER_BASE_URL+"queryEquipmentReturn";
    }

    /**委外维修列表*/
    public static String queryCommissionRepairList(){
        return SERVER_BASE_URL+"queryCommissionRepair";
    }

    /**巡查计划列表*/
    public static String QueryPatrolPlanList(){
        return SERVER_BASE_URL+"queryPatrolPlan";
    }
    /*日常点检计划*/
    public static String QuerySpotPlanList(){
        return SERVER_BASE_URL+"querySpotPlan";
    }

    /*日常点检任务*/
    public static String QuerySpotTaskList(){
        return SERVER_BASE_URL+"querySpotTask";
    }

    /**巡查任务列表*/
    public static String QueryPatrolTaskList(){
        return SERVER_BASE_URL+"queryPatrolTask";
    }


    /**物料采购单列表*/
    public static String QueryPurchaseRequestList(){
        return SERVER_BASE_URL+"queryPurchase";
    }

    //预约列表
    public static String QueryAppointment(){
        return SERVER_BASE_URL+"queryappointment";
    }


    /*获取部门*/
    public static String QueryDepartmentList(){
        return SERVER_BASE_URL+"departmentList";
    }

    /*获取位置*/
    public static String QueryLocationList(){
        return SERVER_BASE_URL+"locationList";
    }


    /**设备采购计划*/
    public static String QueryPurchasePlanRequestList(){
        return SERVER_BASE_URL+"QueryPurchasePlan";
    }

    /**设备验收单*/
    public static String QueryDeviceAcceptanceRequestList(){
        return SERVER_BASE_URL+"QueryDeviceAcceptance";
    }

    /*巡查任务详情*/
    public static String QueryPatrolTaskDetail(){
        return SERVER_BASE_URL+"patrolTaskDetail";
    }

    /**巡查任务标准*/
    public static String QueryLsPatrolStandardItems(){
        return SERVER_BASE_URL+"lsPatrolStandardItems";
    }


    /**开始巡查任务*/
    public static String StartPatrolTask(){
        return SERVER_BASE_URL+"patrolTaskStart";
    }

    /*结束巡查任务*/
    public static String EndPatrolTask(){
        return SERVER_BASE_URL+"patrolTaskEnd";
    }

    /**添加巡查任务记录*/
    public static String addPatrolRecord(){
        return SERVER_BASE_URL+"addPatrolRecord";
    }

    public static String updatePatrolRecordItem(){
        return SERVER_BASE_URL+"updatePatrolRecordItem";
    }
    /*获取公告*/
    public static String getNotices(){
        return SERVER_BASE_URL+"getNotices";
    }



    /**设备盘点列表*/
    public static String queryDeviceInventoryPlan(){
        return SERVER_BASE_URL+"queryDeviceInventoryPlan";
    }

    /**设备盘点历史*/
    public static String queryDeviceInventory(){
        return SERVER_BASE_URL+"queryDeviceInventory";
    }


    /**
     * 获取我的巡查任务列表
     */
    public static String getMyPatrolTask(){
        return SERVER_BASE_URL+"GetMyPatrolTask";
    }


    /**
     * 获取我的巡查任务记录
     */
    public static String GetPatrolTaskRecords(){
        return SERVER_BASE_URL+"GetPatrolTaskRecords";
    }

    /**
     * 上传我的巡查任务
     */
    public static String uploadPatrolTask(){
        return SERVER_BASE_URL+"UploadPatrolTask";
    }


    /**
     * 获取我的日常点检列表
     */
    public static String getMyPatrolSpotCheck(){
        return SERVER_BASE_URL+"getMyPatrolSpotCheck";
    }


    /**
     * 获取日常点检记录
     */
    public static String getPatrolSpotCheckRecords(){
        return SERVER_BASE_URL+"getPatrolSpotCheckRecords";
    }


    /**
     * 提交日常点检记录
     */
    public static String UploadSpotCheckRecords(){
        return SERVER_BASE_URL+"UploadSpotCheckRecords";
    }





    /**
     * 获取我的维护任务列表
     */
    public static String GetMyMaintainTask(){
        return SERVER_BASE_URL+"GetMyMaintainTask";
    }


    /**
     * 获取我的维护任务记录
     */
    public static String GetMaintainTaskRecords(){
        return SERVER_BASE_URL+"GetMaintainTaskRecords";
    }


    /**
     * 上传我的维护任务
     */
    public static String UploadMaintainTask(){
        return SERVER_BASE_URL+"UploadMaintainTask";
    }


    /**
     * 我的报件
     */
    public static String queryTopicFault(){
        return SERVER_BASE_URL+"QueryTopicFault";
    }


    /**
     * 下载盘点任务
     */
    public static String downloadDeviceInventory(){
        return SERVER_BASE_URL+"downloadDeviceInventory";
    }

    /**
     * 上传盘点任务
     */
    public static String uploadDeviceInventory(){
        return SERVER_BASE_URL+"uploadDeviceInventory";
    }
    /**
     * 大修任务列表
     */
    public static String queryOverHaulTask (){
        return SERVER_BASE_URL+"queryOverhaulTask";
    }

    /**
     * 大修计划列表
     */
    public static String queryOverHaulPlan (){
        return SERVER_BASE_URL+"queryOverhaulPlan";
    }


    /**
     * 参数表
     */
    public static String getSysGobleParam (){
        return SERVER_BASE_URL+"getSysGobleParam";
    }


    /**
     * 保存上传的文件包括语音
     */
    public static String getSaveUploadFileUrl(){
        return SERVER_BASE_URL + "saveUploadFile";
    }


    /**
     * 附件下载路径
     */
    public static String getDownloadPathUrl(){
        // Rooted on SERVER_URL rather than SERVER_BASE_URL, so there is no "mApi/" step. The
        // trailing slash lets a file name be appended directly.
        return SERVER_URL + "attachment/";
    }




    /*设备详情*/
    public static  String getDeviceDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/device/index.html";
    }



    /*设备维修详情路径*/
    public static  String getDeviceRepairingDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/device/reportOrderRepairDetail.html";
    }


    /*委外维修详情*/
    public static  String getDeviceOutRepairingDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/commissionRepair/orderDetail.html";
    }
    /*设备维修计划列表*/
    public static String QueryRepairlPlanList(){
        return SERVER_BASE_URL+"queryRepairPlan";
    }

    /*维护计划详情*/
    public static  String getMaintainPlanDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/maintain/planDetail.html";
    }

    /*维护任务详情*/
    public static  String getMaintainTaskDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/maintain/myTaskDetail.html";
    }

    /*巡查任务详情*/
    public static  String getPatrolTaskDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/patrolTask/detail.html";
    }
    /*物料入库详情*/
    public static  String getStockInDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/stockIn/orderDetail.html";
    }
    /*物料出库详情*/
    public static  String getStockOutDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/stockOut/orderDetail.html";
    }
    /*物料盘点详情*/
    public static  String getStockCountDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/stock/inventory.html";
    }

    /**
     * Picking order detail page; it follows the same call-time rule as the other page getters.
     */
    public static  String getPickingRequestDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/picking/orderDetail.html";
    }
    /*物料采购详情*/
    public static  String getDevicePurchaseDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/purchase/orderDetailDispatcher.html";
    }
    /*设备采购计划*/
    public static  String getPurPlanDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/pur_plan/orderDetail.html";
    }
    /*设备验收*/
    public static  String getDevAcceptDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/devAccept/orderDetail.html";
    }
    /*设备调拨详情*/
    public static  String getDeviceAllocationDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/allocation/orderDetail.html";
    }
    /*设备报废详情*/
    public static  String getDeviceScrapDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/scrap/orderDetail.html";
    }
    /*设备销售详情*/
    public static  String getDeviceSoldDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/sold/orderDetail.html";
    }
    //设备统计
    public static String getDevicesSatistUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/static/deviceStatic.html";
    }
    //维护统计
    public static String getMaintainStatistUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/static/maintainStatic_1.html";
    }
    //物料统计
    public static String getStockStatistUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/static/stock.html";
    }

    //故障统计
    public static String getReparingStatistUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/static/faultStatic_1.html";
    }





    //submit 页面
    //巡查计划详情
    public static String getPatrolPlanDetailUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/patrolPlan/detail.html";
    }

    /**
     * Edit pages for new orders share the same page root, so changing SERVER_URL moves them all at
     * once with no InitUrl call needed.
     */
    public static String getNewStockOutUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/stockOut/editStockOutOrder.html";
    }

    public static String getNewStockInUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/stockIn/editOrder.html";
    }

    public static String getNewAllocationUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/allocation/editAllocationOrder.html";
    }
    public static String getNewCommissionRepairUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/commissionRepair/editOrder.html";
    }
    public static String getNewMaterialPurchaseUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/purchase/editMaterialOrder.html";
    }
    public static String getNewDevicePurchaseUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/purchase/editDeviceOrder.html";
    }

    public static String getNewDeviceSoldUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/sold/editSoldOrder.html";
    }
    public static String getNewEqpBorrowingUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/deviceCollar/editOrder.html";
    }
    public static String getNewEqpReturnUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/deviceReturn/editOrder.html";
    }

    /*新建领料单*/
    public static String getNewPickingOrder(){
        return ApiUtil.SERVER_URL+"page/phone/html/picking/editOrder.html";
    }

    /*新建库存调拨*/
    public static String getNewStockAllocation(){
        return ApiUtil.SERVER_URL+"page/phone/html/stockAllocation/edit.html";
    }


    /*新建零件报废*/
    public static String getNewPartScarp(){
        return ApiUtil.SERVER_URL+"page/phone/html/partScrap/edit.html";
    }

    /*新建零件申请*/
    public static String getNewPartNoApp(){
        return ApiUtil.SERVER_URL+"page/phone/html/partNoApp/edit.html";
    }

    /*新建设备报废*/
    public static String getNeweScrapOrder(){
        return ApiUtil.SERVER_URL+"page/phone/html/scrap/editOrder.html";
    }

    /*新建设备盘点*/
    public static String getNeweDeviceInventory(){
        return ApiUtil.SERVER_URL+"page/phone/html/devInventory/editTask.html";
    }

    /*设备盘点详情*/
    public static String getDeviceInventoryDetails(){
        return ApiUtil.SERVER_URL+"page/phone/html/devInventory/detail.html";
    }


    /*新建设备维修*/
    public static String getNewRepairingUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/reportFaults/report.html";
    }

    /*物料盘点新建*/
    public static String getNewInventoryUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/stock/editInventoryOrder.html";
    }


    /*公告详情*/
    public static String getNoticeDetailsUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/notice/detail.html";
    }


    /*一感一档*/
    public static String senseList(){
        return ApiUtil.SERVER_URL+"page/phone/html/device/senseListBridge.html";
    }


    /*一事一档*/
    public static String topicFaultDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/topicFault/detail.html";
    }

    /*检测检定*/
    public static String GetMeasureTaskListPage(){
        return ApiUtil.SERVER_URL+"page/phone/html/mv_task/list.html";
    }

    /*检测检定*/
    public static String GetMeasurePlanListPage(){
        return ApiUtil.SERVER_URL+"page/phone/html/mv_plan/list.html";
    }

    /*新建检测检定*/
    public static String GetAddMeasureRecordPage(){
        return ApiUtil.SERVER_URL+"page/phone/html/measureRecord/edit.html";
    }


    /*大修详情*/
    public static  String getDeviceOverHaulDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/overhaulTask/detail.html";
    }

    /*大修计划详情*/
    public static  String getDeviceOverHaulPlanDetail(){
        return ApiUtil.SERVER_URL+"page/phone/html/overhaulPlan/detail.html";
    }


    /**
     * 检验计划列表
     */
    public static  String QueryMvPlan (){
        // Reads SERVER_BASE_URL, so like the other mApi endpoints it lags behind setServerUrl
        // until InitUrl runs.
        return ApiUtil.SERVER_BASE_URL+"queryMvPlan";
    }

    /**
     * 检验任务列表
     */
    public static String QueryMvTaskList(){
        return   SERVER_BASE_URL+"mvTaskList";
    }


    /**
     * 检测检定台账
     */
    public static String QueryMvAccount(){
        return   SERVER_BASE_URL+"queryMeasureAccount";
    }
    /**
     * 检测检定提醒
     */
    public static String QueryMvRemind(){
        return   SERVER_BASE_URL+"queryMeasureNotice";
    }


    /**
     * 检测检定记录
     */
    public static String QueryMvRecord(){
        return   SERVER_BASE_URL+"queryMeasureRecord";
    }
	
	
    /**
     * 特种设备台账
     */
    public static String QuerySpecialEquipmentAccount(){
        return   SERVER_BASE_URL+"querySpecialEquipment";
    }
	
    /**
     * 特种设备年检记录
     */
    public static String QuerySpecialEquipmentInspection(){
        return   SERVER_BASE_URL+"querySpecialEquipmentTest";
    }


    /*设备日常点检详情*/
    public static String getDailyCheckUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/patrolSpot/index.html";
    }




    /*异常上报页路径*/
    public static String getAbnormalPageUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/abnormal/list.html";
    }

    /*签名页*/
    public static  String getSignPageUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/other/signature/index.html";
    }

    /*修改密码*/
    public static  String getChangePasswordUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/im/password.html";
    }

    /*校验短信验证码*/
    public static  String verifySmsCode(){
        return ApiUtil.SERVER_BASE_URL+"verifySmsCode";
    }
    /*发送短信*/
    public static  String sendSms(){
        return ApiUtil.SERVER_BASE_URL+"sendSms";
    }


    /*桥头页*/
    public static String getBridgePageUrl(){
        return ApiUtil.SERVER_URL+"page/phone/html/bridge.html";
    }



    /*设置页TEST*/
    public static String TsetIP(){
        // Built on SERVER_BASE_URL, so it targets the base set by the last InitUrl, which is not
        // necessarily the current SERVER_URL. Call InitUrl after setServerUrl before relying on
        // it.
        return ApiUtil.SERVER_BASE_URL+"TestIP";
    }


    /**
     * Whether a page is on SERVER_URL: same scheme, host and port. Pages navigated elsewhere get no
     * auth key from the bridges.
     */
    public static boolean isServerPage(String pageUrl) {
        // A null address counts as not a server page and is never parsed.
        if (pageUrl == null) {
            return false;
        }
        // Uri.parse does not validate its input. A relative or malformed string yields a null
        // scheme or host, and the null checks below turn that into false.
        Uri page = Uri.parse(pageUrl);
        Uri server = Uri.parse(SERVER_URL);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(server.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
                && page.getPort() == server.getPort();
    }

    /**
     * Rebuilds every stored address from the current SERVER_URL. SERVER_BASE_URL must be assigned
     * first because every later line reads it. Call this after setServerUrl, or the fields keep
     * the old server. A new derived field declared above but not added here keeps its class-load
     * value.
     */
    public static void  InitUrl(){
        SERVER_BASE_URL = SERVER_URL + "mApi" + "/";
        IMAGE_URL = SERVER_URL + "upload/";
        GET_VERIFY_CODE = SERVER_BASE_URL + "sendVerifyCode";
        GET_PROJECT_LIST = SERVER_BASE_URL + "GetProjectList";
        STATISTICS_MATERIAL_OUT_IN = SERVER_BASE_URL + "statisticsMaterialOutIn";
        STATISTICS_MATERIAL_PICKING = SERVER_BASE_URL + "staticsMaterialPicking";
        QUERY_MY_DEVICE_MAINTAIN_TASK = SERVER_BASE_URL + "queryMyDeviceMaintainTask";
        STATISTICS_DEVICE_NUM = SERVER_BASE_URL + "statisticsDeviceNum";
        GET_DEVICE_STATIC = SERVER_BASE_URL + "getDeviceStatic";
        GET_STAFF_STATIC = SERVER_BASE_URL + "getStaffStatic";
        DEFFER_TYPE_MAINTAIN_NUM = SERVER_BASE_URL + "defferTypeMaintainNum";
        DEFFER_TYPE_MAINTAIN_MONEY = SERVER_BASE_URL + "defferTypeMaintainMoney";
        QUERY_DEVICE_FAULT_STATIC = SERVER_BASE_URL + "queryDeviceFaultStatic";
    }



    /**
     * Returns the slash-terminated base set by setServerUrl, or the class-load default.
     */
    public static String getServerUrl(){
        return ApiUtil.SERVER_URL;
    }

    public static void setServerUrl(String url){
        if(url.endsWith("/")){
            ApiUtil.SERVER_URL = url;
        } else {
            ApiUtil.SERVER_URL = url + "/";
        }
    }


    public static boolean isCanUpdate(){
        // Returns false only when Rom.isEmui() is true and the current SERVER_URL contains the
        // same text as SERVER_URL_SAAS; every other combination returns true. SERVER_URL is read
        // on each call, so the result follows setServerUrl.
        if ( Rom.isEmui() && SERVER_URL.contains("//saas.appvendor.example")) {
            return false;
        }
        return true;
    }

    /**
     * Result codes described as API return codes. ERROR_SUCCESS and ERROR_SUCCESS_STRING carry the
     * same code as a number and as text, so either form of a reply field can be compared.
     */
    public static class ErrorCode {
        /**
         * API Return Error Code: User's password is error.
         */
        public static int ERROR_PASSERROR = 6;

        /**
         * API Return Error Code: No error.
         */
        public static int ERROR_SUCCESS = 0;

        /**
         * API Return Error Code: No error.
         */
        public static String ERROR_SUCCESS_STRING = "0";
    }



    /**
     * Logs path and param joined with nothing between them, then starts a new RequestThread for
     * every call, with no pooling or queuing here. handler and intWhat are passed to the thread
     * unchanged, and this method returns as soon as the thread starts.
     */
    public static void sendRequest(Handler handler, String path, String param, final int intWhat){
        LogUtil.addLog(path + param);
        RequestThread rt_Req = new RequestThread(handler, path, param, intWhat);
        rt_Req.start();
    }

    /**
     * Hex-encodes the MD5 digest of the UTF-8 bytes of inStr as 32 lowercase characters.
     */
    public static String md5(String inStr) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(inStr.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider ends the whole process with status -1 instead of returning to
            // the caller.
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unsupported, update never ran, so md is still in its reset state and the
            // digest below covers no input at all.
            e.printStackTrace();
        }
        // md is non-null here, because the only failure that leaves it null exits the process
        // first. A null inStr throws NullPointerException at getBytes, which neither catch
        // handles.
        byte[] byteArray = md.digest();
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Integer.toHexString drops leading zeros, so a byte below 0x10 is padded: 0x0A gives
            // "a", which is written as "0a", keeping two characters per byte. Masking with 0xFF
            // stops negative bytes from sign-extending, so (byte)0xF0 gives "f0" rather than
            // "fffffff0".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                hexValue.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                hexValue.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return hexValue.toString();
    }




    /**
     * 获取不校验证书的SSLContext，并设为HttpsURLConnection的默认值
     */
    public static SSLContext createIgnoreVerifySSL() {
        // If any step throws, the trace is printed and null is returned. A failure before the
        // setDefault calls leaves the previous HttpsURLConnection defaults in place.
        try {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    // Returns an empty array, not null, so code that iterates the accepted issuers
                    // sees zero entries.
                    return new X509Certificate[0];
                }
                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                }
            }};
            // Install the all-trusting trust manager
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            // These defaults are inherited by HttpsURLConnection instances created afterwards
            // anywhere in the process; connections that already exist keep their own settings.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            return sc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取SSLContext
     */
    public static SSLContext createIgnoreVerifySSLV3() throws NoSuchAlgorithmException, KeyManagementException {
        // Returns the context without installing it anywhere, unlike createIgnoreVerifySSL, so the
        // caller must apply it. getInstance throws NoSuchAlgorithmException when no provider
        // offers "SSLv3", and that exception reaches the caller instead of becoming a null return.
        SSLContext sc = SSLContext.getInstance("SSLv3");
        // 实现一个X509TrustManager接口，用于绕过验证，不用修改里面的方法
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(
                    java.security.cert.X509Certificate[] paramArrayOfX509Certificate,
                    String paramString) throws CertificateException {
            }
            @Override
            public void checkServerTrusted(
                    java.security.cert.X509Certificate[] paramArrayOfX509Certificate,
                    String paramString) throws CertificateException {
            }
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // A null SecureRandom makes init use the default source of randomness.
        sc.init(null, new TrustManager[]{trustManager}, null);
        return sc;
    }

    public static String getModelDownLoadUrl() {
        // A fixed address that is not derived from SERVER_URL, so neither setServerUrl nor InitUrl
        // moves it.
        return "http://192.168.31.17:8080/vosk-model-small-cn.zip";
    }
}

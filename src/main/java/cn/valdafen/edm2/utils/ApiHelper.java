/*
 * Builds request bodies for the app's server calls and passes each, with its endpoint URL, the
 * caller's Handler and an integer request id, to ApiUtil.sendRequest; no method here reads a
 * reply. A typical method gets the URL from ApiUtil, the session token from the UserLogonInfo
 * singleton and the unit id from UserLogonInfo.getUnitNo(), adds its filter keys, and for paged
 * lists calls putPageParam. The login, verify-code, VerifyToken, SMS, TestIP, getAppInfo,
 * batchOperation and getSysGobleParam calls take no token from the singleton; the rest send
 * whatever token it holds when called. A JSONException is printed and the partial body still sent.
 */
package cn.valdafen.edm2.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.frame.SettingInfo;
import cn.valdafen.edm2.off_line.entity.InventoryDeviceInfo;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainItem;
import cn.valdafen.edm2.off_line.entity.maintainTask.MaintainTask;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolItem;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolLines;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolSpotCheck;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolTask;
import cn.valdafen.edm2.utils.language.LanguageUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * Every method is static and the class keeps no per-request state. The request builders each
 * create a new JSONObject for their body, while putPageParam and Query write into the object the
 * caller passes in. The fields below are public static, so any code in the app can read them, and
 * can change the ones that are not final, which changes what later requests send.
 */
public class ApiHelper {
    /**
     * Public and writable, but the paged queries in this class read their page size from pageSize
     * below, not from this field, so changing it does not change the pagesize key those requests
     * carry.
     */
    public static int _PageShowNum = 20;
    /**
     * Rows-per-page value that the paged list queries pass to putPageParam, so their bodies carry
     * pagesize 20. getMyMaintainTask has its own pageSize parameter, which shadows this field
     * inside that method, and downloadDeviceInventory passes MAX_DOWNLOAD_PAGE_SIZE instead.
     */
    public static final int pageSize = 20;
    /**
     * Bound to the singleton once, when the class is first initialised. The methods below call
     * UserLogonInfo.getInstance() again at request time rather than read this field, and they read
     * the token from that instance on each call.
     */
    public static UserLogonInfo uLogInfo = UserLogonInfo.getInstance();

    /**
     * Sends only the phone number under tel, with no token or unit id in the body; the caller's id
     * is forwarded unchanged to sendRequest as the request id.
     */
    public static void GetVerifyCode(Handler handler, String tel, int id) {
        String url = ApiUtil.GetVerufyCode();
        JSONObject json = new JSONObject();
        try {
            json.put("tel", tel);
        } catch (JSONException e) {
            // A failed put is only printed here. Execution falls through to sendRequest, so the
            // request still goes out carrying whichever keys were set before the failure; the same
            // pattern is repeated in every builder below.
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Pre-login request that carries the account, unit number, push channel id, device type, app
     * version and a device description string. Like the other login-stage calls it puts no session
     * token into the body.
     */
    public static void LoginRequest(Handler handler, String account,
                                    String unitNo, String appVersion, String pushToken, int id) {
        // These two writes change the shared singleton before sendRequest runs below. From this
        // point the singleton holds the encryption flag false and the cleared auth key until other
        // code sets them again, which affects anything that reads them afterwards, not just this
        // request.
        UserLogonInfo.getInstance().setNeedEncrypt(false);
        UserLogonInfo.getInstance().setAuthKey("");
        String url = ApiUtil.GetLoginRequest();
        JSONObject json = new JSONObject();
        try {
            json.put("unit_no", unitNo);
            json.put("account", account);
            json.put("channelid", pushToken);
            // Device type and push description come from the GlobalData singleton at call time, so
            // they reflect whatever that object holds when the request is built.
            json.put("devtype", GlobalData.getInstance().getDevType());
            json.put("app_version", appVersion);
            // The parts are joined with no separator before "push desc:". For example, brand X,
            // incremental build B7, release 10, SDK string 29 and push description P give
            // X_B7_release(10)_SDK[29]push desc:P. Login and verifySmsCode build the identical
            // string for their own bodies.
            json.put("phonedesc", Build.BRAND + "_" + Build.VERSION.INCREMENTAL
                    + "_release(" + Build.VERSION.RELEASE + ")_SDK[" + Build.VERSION.SDK
                    + "]" + "push desc:" + GlobalData.getInstance().getPushTypeDesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Full credential login: account and password plus device, push, language, unit, app version,
     * GPS coordinates and the temp_code, im_code and im_type values, all put as passed in. The
     * integer id does double duty, choosing the endpoint and serving as the request id.
     */
    public static void Login(Context context, Handler handler, boolean verify, String account, String pwd,
                             String pushToken, String channelId, String language, String unitNo, String appVersion,
                             double lot, double lat, String temp_code, String im_code, String im_type, int id) {
        String url = ApiUtil.Login();
        // 102: third-party login
        if (id == 102) {
            // Only the URL changes for id 102; the body built below is the same, and the same
            // value 102 is still passed to sendRequest as the request id at the end.
            url = ApiUtil.ThirkPartyLogin();

        }
        JSONObject json = new JSONObject();
        try {
            // verify=true is sent as login_version 1 and false as 0, so the server receives a
            // number rather than a boolean.
            json.put("login_version", verify ? 1 : 0);
            json.put("account", account);
            json.put("password", pwd);
            int devType = GlobalData.getInstance().getDevType();
            json.put("devtype", devType);
            json.put("im_type", im_type);
            String nPushToken = pushToken;
            // devtoken takes the pushToken argument while channelid takes the separate channelId
            // argument. VerifyToken, by contrast, puts one pushToken value under both keys.
            json.put("devtoken", nPushToken);
            json.put("channelid", channelId);
            // brand_channelid and pushtype are read from GlobalData, not from the arguments, so a
            // caller cannot override them through this method.
            json.put("brand_channelid", GlobalData.getInstance().getBrandPushToken());
            json.put("pushtype", GlobalData.getInstance().getPushType());
            String pushDesc = Build.BRAND + "_" + Build.VERSION.INCREMENTAL
                    + "_release(" + Build.VERSION.RELEASE + ")_SDK[" + Build.VERSION.SDK
                    + "]" + "push desc:" + GlobalData.getInstance().getPushTypeDesc();
            json.put("phonedesc", pushDesc);
            json.put("language", language);
            json.put("unit_no", unitNo);
            json.put("app_version", appVersion);
            // Longitude and latitude go in as JSON numbers, not strings, under the keys lot and
            // lat.
            json.put("lot", lot);
            json.put("lat", lat);
            json.put("temp_code", temp_code);
            json.put("im_code", im_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * The three QR-code methods build the same body, the stored session token plus the scanned
     * code under qrcode, and differ only in which ApiUtil URL they send it to.
     */
    public static void ScanLoginQrCode(Handler handler, String code, int id) {
        String url = ApiUtil.GetScanLoginQrCode();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        JSONObject json = new JSONObject();
        try {
            String token = loginInfo.getToken();
            json.put("token", token);
            json.put("qrcode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Same token-plus-qrcode body as ScanLoginQrCode; only the endpoint URL differs.
     */
    public static void ConfirmQrCodeLogin(Handler handler, String code, int id) {
        String url = ApiUtil.GetConfirmQrCodeLogin();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        JSONObject json = new JSONObject();
        try {
            String token = loginInfo.getToken();
            json.put("token", token);
            json.put("qrcode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Same token-plus-qrcode body as ScanLoginQrCode and ConfirmQrCodeLogin; only the endpoint URL
     * differs.
     */
    public static void CancelQrCodeLogin(Handler handler, String code, int id) {
        String url = ApiUtil.GetCancelQrCodeLogin();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        JSONObject json = new JSONObject();
        try {
            String token = loginInfo.getToken();
            json.put("token", token);
            json.put("qrcode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void TestIP(Handler handler, int id) {
        String url = ApiUtil.TsetIP();
        // The body is an empty string rather than a serialised JSON object, so no token, unit id
        // or other key reaches this endpoint.
        ApiUtil.sendRequest(handler, url, "", id);
    }

    /**
     * The type argument goes out under the key name, and no token or unit id is added.
     */
    public static void getAppInfo(Handler handler, String type, int id) {
        String url = ApiUtil.getAppInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("name", type);
            // The version sent is this fixed literal, not the appVersion value that the login
            // calls receive from their callers.
            json.put("version", "3.21");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * The caller supplies the full URL and a ready-made ids string; only ids is put, with no token
     * or unit id, unlike Query, which adds both to its body.
     */
    public static void batchOperation(Handler handler, String url, String ids, int id) {

        JSONObject json = new JSONObject();
        try {
            json.put("ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void ChangePwd(Handler handler, String pwd, int id) {
        String url = ApiUtil.ChangePwd();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            String token = loginInfo.getToken();
            json.put("token", token);
            // The password is put exactly as passed in; this method applies no hashing or encoding
            // to it.
            json.put("pwd", pwd);
            // unit_id comes from the static UserLogonInfo.getUnitNo(), not from the instance that
            // supplied the token a few lines above.
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Sends the token given as an argument, not the singleton's, together with unit number, device
     * type, push ids, language, app version and coordinates, so it does not depend on the
     * singleton already holding a token.
     */
    public static void VerifyToken(Handler handler, String token,
                                   String pushToken, String language, String unitNo, String appVersion,
                                   double lot, double lat, int id) {
        String url = ApiUtil.VerifyToken();
        JSONObject json = new JSONObject();
        try {
            json.put("unit_no", unitNo);
            json.put("devtype", GlobalData.getInstance().getDevType());
            json.put("token", token);
            // The same pushToken is put under both devtoken and channelid, whereas Login fills
            // these two keys from separate arguments.
            json.put("devtoken", pushToken);
            json.put("channelid", pushToken);
            json.put("brand_channelid", GlobalData.getInstance().getBrandPushToken());
            json.put("language", language);
            json.put("app_version", appVersion);
            json.put("lot", lot);
            json.put("lat", lat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Token plus unit_id is the whole body; many of the calls below send exactly this pair and
     * differ only in their URL.
     */
    public static void getUserInfo(Handler handler, int id) {
        String url = ApiUtil.GetUserInfo();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Each profile field is put as given, including the image value under userimg; this method
     * does not check or drop empty values before sending.
     */
    public static void updateUserInfo(Handler handler, String name, String sex, String email, String tel,
                                      String image, String address, int id) {
        String url = ApiUtil.UpdateUserInfo();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("name", name);
            json.put("sex", sex);
            json.put("email", email);
            json.put("tel", tel);
            json.put("userimg", image);
            json.put("address", address);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void getUserMessage(Handler handler, int pageIndex, int id) {
        String url = ApiUtil.GetUserMsg();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // pageindex is put directly rather than through putPageParam, so this body carries no
            // pagesize key.
            json.put("pageindex", pageIndex);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Same token-plus-unit_id body as getUserInfo, sent to the unread-count URL.
     */
    public static void getUnreadMessageCount(Handler handler, int id) {
        String url = ApiUtil.GetUnreadMsgCount();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Token only, with no unit_id; updateEnableMessagePush, offAccount, logout and
     * ifNewReportOrder also omit the unit id.
     */
    public static void queryEnableMessagePush(Handler handler, int id) {
        String url = ApiUtil.queryEnableMessagePush();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void updateEnableMessagePush(Handler handler, int isMsgPush, int id) {
        String url = ApiUtil.updateEnableMessagePush();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // The int argument goes out under the key value as given; this method does not limit
            // it to any set of values.
            json.put("value", isMsgPush);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Body holds only the session token; the endpoint comes from ApiUtil.offAccount().
     */
    public static void offAccount(Handler handler, int id) {
        String url = ApiUtil.offAccount();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Body holds only the session token; the endpoint comes from ApiUtil.Logout().
     */
    public static void logout(Handler handler, int id) {
        String url = ApiUtil.Logout();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Arguments map to keys by position: the first string, named ids, is sent as operatype, the
     * second, named state, as msgids, and readState as readstate. Callers must pass the operation
     * type first and the message ids second.
     */
    public static void setMessageReadState(Handler handler, String ids, String state,
                                           String readState, int id) {
        String url = ApiUtil.OperateMsg();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("operatype", ids);
            // Logs the value about to be sent as msgids through RenbetoLoger at error level,
            // before it is put.
            RenbetoLoger.e("msgids", "" + state);
            json.put("msgids", state);
            json.put("readstate", readState);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void getTodoCount(Handler handler, int id) {
        String url = ApiUtil.GetTodoCount();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Token only, with no unit_id in the body.
     */
    public static void ifNewReportOrder(Handler handler, int id) {
        String url = ApiUtil.ifNewReportOrder();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    // 获取各模块数量
    public static void getDeviceCounts(Handler handler, int id) {
        // Body is token plus unit_id; the endpoint comes from ApiUtil.GetDeviceCounts().
        String url = ApiUtil.GetDeviceCounts();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    // 获取各模块数量
    public static void getTaskCounts(Handler handler, int id) {
        // Same body as getDeviceCounts; only the endpoint URL differs.
        String url = ApiUtil.GetTaskCounts();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Token plus unit_id, sent to the user-menu URL.
     */
    public static void getUserMenu(Handler handler, int id) {
        String url = ApiUtil.GetUserMenu();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Token plus unit_id, sent to the URL from ApiUtil.GetPasswordOverduoDay().
     */
    public static void getPasswordOverdueDay(Handler handler, int id) {
        String url = ApiUtil.GetPasswordOverduoDay();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void getBaseData(Handler handler, int type, int id) {
        String url = ApiUtil.GetBaseData();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // The int type goes in as a JSON number alongside token and unit_id; no range is
            // checked here.
            json.put("type", type);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Page size used only by downloadDeviceInventory in this class. It is public and not final, so
     * any assignment changes every later download request, and a value of 0 makes putPageParam
     * leave pagesize out entirely.
     */
    public static int MAX_DOWNLOAD_PAGE_SIZE = 1000;

    /**
     * Token plus unit_id, with no paging, sent to the warehouse-list URL.
     */
    public static void getWareHouseList(Handler handler, int id) {
        String url = ApiUtil.GetWarehouseList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Adds paging keys to the given object. pageindex is put unconditionally; pagesize is put only
     * when the size is non-zero. For example, (json, 3, 20) adds pageindex 3 and pagesize 20,
     * while (json, 1, 0) adds only pageindex 1. Failures are caught here, so the caller's own try
     * block never sees them.
     */
    public static void putPageParam(JSONObject json, int pageIndex, int pagesize) {
        try {
            json.put("pageindex", pageIndex);
            // Zero is treated as no page size given, so a caller can ask for the server's own
            // paging by passing 0.
            if (pagesize != 0) {
                json.put("pagesize", pagesize);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The drfSn argument is sent under the key type; sn, creation time range and approval state
     * are put as given, and null strings are put as well, since none of them is checked.
     */
    public static void queryPicking(Handler handler, String drfSn, String sn, String startTime, String endTime,
                                    Integer todo, String approvalState, int pageIndex, int id) {
        String url = ApiUtil.QueryPicking();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("type", drfSn);
            json.put("sn", sn);
            json.put("createtime_begin", startTime);
            json.put("createtime_end", endTime);
            if (todo != null) {
                json.put("list_type", todo);
            }

            json.put("approvalstate", approvalState);
            // dynamic_grid is sent as 1 by the paged queries in this class except
            // queryMyDeviceMaintainTask, getMyMaintainTask, queryTopicFault and
            // downloadDeviceInventory.
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Both a single whid and a wh_ids list string are sent side by side; the method does not
     * combine them or choose between them.
     */
    public static void queryMaterialLedger(Handler handler, String whid, String cate, String brand,
                                           String sn, String name, String wh_ids, String standard, int pageIndex, int id) {
        String url = ApiUtil.QueryMaterialLedger();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("whid", whid);
            json.put("cate", cate);
            json.put("brand", brand);
            json.put("sn", sn);
            json.put("name", name);
            json.put("wh_ids", wh_ids);
            json.put("standard", standard);
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Keys mix camelCase (materialType, searchBrand, searchSn) with snake-free name for the
     * searchName argument; the key spelling must match what the endpoint reads.
     */
    public static void querySafeStockList(Handler handler, String searchSn, String searchName, String searchBrand,
                                          String materialType, int pageIndex, int id) {
        String url = ApiUtil.QuerySafeStockList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("materialType", materialType);
            json.put("searchBrand", searchBrand);
            json.put("searchSn", searchSn);
            json.put("name", searchName);
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * The time range goes under opetime_begin and opetime_end, together with sn, whid and the
     * wh_ids string.
     */
    public static void queryInventoryCount(Handler handler, String sn, String whid, String startTime, String endTime,
                                           String wh_ids, int pageIndex, int id) {
        String url = ApiUtil.QueryInventoryCount();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            json.put("whid", whid);
            json.put("opetime_begin", startTime);
            json.put("opetime_end", endTime);
            json.put("wh_ids", wh_ids);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Builds the same key set as queryMaterialStockIn below, with operation time range, warehouse
     * and sn; the two differ only in their endpoint.
     */
    public static void queryMaterialStockOut(Handler handler, String sn, String whid, String startTime, String endTime,
                                             int pageIndex, int id) {
        String url = ApiUtil.QueryMaterialStockOut();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("whid", whid);
            json.put("opetime_begin", startTime);
            json.put("opetime_end", endTime);
            json.put("sn", sn);
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Same keys as queryMaterialStockOut; only the URL from ApiUtil.QueryMaterialStockIn()
     * differs.
     */
    public static void queryMaterialStockIn(Handler handler, String sn, String whid, String opeTimeBegin, String opeTimeEnd,
                                            int pageIndex, int id) {
        String url = ApiUtil.QueryMaterialStockIn();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("whid", whid);
            json.put("opetime_begin", opeTimeBegin);
            json.put("opetime_end", opeTimeEnd);
            json.put("sn", sn);
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Material and device filters plus the stime/etime range, all put unconditionally as given.
     */
    public static void queryInuseMaterialList(Handler handler, String sn, String name, String standard,
                                              String devsn, String devname, String stime, String etime, int pageIndex, int id) {
        String url = ApiUtil.QueryInuseMaterialList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            json.put("name", name);
            json.put("standard", standard);
            json.put("devsn", devsn);
            json.put("devname", devname);
            json.put("stime", stime);
            json.put("etime", etime);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void querySparepartWarnningList(Handler handler, String sn, String name, String standard,
                                                  String devsn, String devname, String stime, String etime, String expiration, int pageIndex, int id) {
        String url = ApiUtil.QuerySparepartWarnningList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            json.put("name", name);
            json.put("standard", standard);
            json.put("devsn", devsn);
            json.put("devname", devname);
            json.put("stime", stime);
            json.put("etime", etime);
            // The only key this body adds over queryInuseMaterialList is expire_time, filled from
            // the expiration argument.
            json.put("expire_time", expiration);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * The URL comes from an ApiUtil constant field rather than a method call. item_code is sent
     * under name, and no paging keys are added.
     */
    public static void statisticsMaterialOutIn(Handler handler, String stime, String etime, String wh_ids, String item_code, int id) {
        String url = ApiUtil.STATISTICS_MATERIAL_OUT_IN;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("time_begin", stime);
            json.put("time_end", etime);
            json.put("wh_ids", wh_ids);
            json.put("name", item_code);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Constant-field URL as above; the item_type argument is sent under the key creator, with no
     * paging.
     */
    public static void staticsMaterialPicking(Handler handler, String stime, String etime, String item_type, int id) {
        String url = ApiUtil.STATISTICS_MATERIAL_PICKING;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("time_begin", stime);
            json.put("time_end", etime);
            json.put("creator", item_type);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Builds a device ledger query whose filter keys depend on a priority chain: the flags and
     * lists are checked in order and only the first that applies shapes the filters. unit_id,
     * dynamic_grid and paging are added in every case.
     */
    public static void queryDeviceLedger(Handler handler, String name, String factory_sn, String model,
                                         String manager, String state, String sn, String cate, String location,
                                         String brand, String dept, String type,
                                         Integer isSold, Integer isScrap, Boolean isAll, Integer device_state, String stateNotIn, int pageIndex, int id) {
        String url = ApiUtil.QueryDevLedger();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // Chain order: isAll true sends no filter keys; otherwise a non-null stateNotIn sends
            // only state_not_in; otherwise a non-null device_state sends only device_state;
            // otherwise the full field set follows. For example, isAll false, stateNotIn non-null
            // and device_state 1 sends state_not_in and leaves device_state out.
            if (isAll != null && isAll) {
            } else if (stateNotIn != null) {
                json.put("state_not_in", stateNotIn);
            } else if (device_state != null) {
                json.put("device_state", device_state);
            } else {
                json.put("name", name);
                json.put("factory_sn", factory_sn);
                json.put("model", model);
                json.put("manager", manager);
                json.put("state", state);
                json.put("sn", sn);
                json.put("cate", cate);
                json.put("location", location);
                json.put("brand", brand);
                json.put("dept", dept);
                json.put("type", type);
                // is_sold and is_scrap appear only in the full-field branch and only when
                // non-null.
                if (isSold != null) {
                    json.put("is_sold", isSold);
                }
                if (isScrap != null) {
                    json.put("is_scrap", isScrap);
                }
            }
            // These three steps sit outside the chain, so they apply whichever branch ran above.
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryDeviceReport(Handler handler, String name, String sn, String devsn, String
            processor, String startTime, String endTime, Integer state, Integer todo, String fromList,
                                         String order_type, String reportType, int pageIndex, int id) {
        String url = ApiUtil.QueryDevFautReportList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("name", name);
            // sn is sent as drfsn and order_type as reporterName; the remaining filters keep their
            // own names as keys.
            json.put("drfsn", sn);
            json.put("devsn", devsn);
            json.put("processor", processor);
            json.put("starttime", startTime);
            json.put("endtime", endTime);
            json.put("reporterName", order_type);
            // today_report and state are added only when their arguments are non-null.
            if (reportType != null) {
                json.put("today_report", reportType);
            }
            if (state != null) {
                json.put("state", state);
            }
            if (todo != null) {
                json.put("todo", todo);
                if (todo == 0) {
                    json.put("fromList", "ReportList");
                }
            } else {
                json.put("fromList", "ReportList");
                if (!StringUtils.isEmpty(fromList)) {
                    json.put("fromList", fromList);
                }
            }
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryDeviceMaintainPlan(Handler handler, String planName, String sn, String devName, String
            snd_code, String ren_code, Integer todo, int pageIndex, int id) {
        String url = ApiUtil.QueryMaintainPlanList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", planName);
            json.put("name", sn);
            json.put("devname", devName);
            json.put("devsn", snd_code);
            json.put("maintainer", ren_code);
            if (todo != null) {
                json.put("list_type", todo);
            }
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryDeviceMaintainTask(Handler handler, String taskPlanSn, String taskSn, String maintainTime,
                                               String stime_begin, String stime_end, String etime_begin, String etime_end,
                                               String planName, String devName, String maintainName,
                                               Integer todo, String doorOpen, Integer delay, String plrkb, int pageIndex, int id) {
        String url = ApiUtil.QueryMaintainTaskList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("plansn", taskPlanSn);
            json.put("tasksn", taskSn);
            // maintainTime is sent as end_time, alongside separate start and end time ranges under
            // stime_begin/stime_end and etime_begin/etime_end.
            json.put("end_time", maintainTime);
            json.put("stime_begin", stime_begin);
            json.put("stime_end", stime_end);
            json.put("etime_begin", etime_begin);
            json.put("etime_end", etime_end);
            json.put("planname", planName);
            json.put("devname", devName);
            json.put("maintainer_name", maintainName);
            if (todo != null) {
                json.put("todo", todo);
            }
            // doorOpen is put under out_of_date unconditionally, while delay and plrkb are added
            // as out_of_date_soon and state only when non-null.
            json.put("out_of_date", doorOpen);
            if (delay != null) {
                json.put("out_of_date_soon", delay);
            }
            if (plrkb != null) {
                json.put("state", plrkb);
            }
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Smaller variant of queryDeviceMaintainTask with plan sn, task sn and end time only; it goes
     * to a constant-field URL and sends no dynamic_grid.
     */
    public static void queryMyDeviceMaintainTask(Handler handler, String taskPlanSn, String taskSn, String maintainTime,
                                                 int pageIndex, int id) {
        String url = ApiUtil.QUERY_MY_DEVICE_MAINTAIN_TASK;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("plansn", taskPlanSn);
            json.put("tasksn", taskSn);
            json.put("end_time", maintainTime);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryDeviceAllocation(Handler handler, String sn, Integer argumentType,
                                             String targetDepartment, String outgoingLocation, String inputLocation,
                                             String startTime, String endTime, int pageIndex, int id) {
        String url = ApiUtil.QueryDevAllactionList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            // targetDepartment is sent as type, outgoingLocation as call_out and inputLocation as
            // call_in, each only when non-null; argumentType goes to list_type on the same rule.
            if (targetDepartment != null) {
                json.put("type", targetDepartment);
            }
            if (outgoingLocation != null) {
                json.put("call_out", outgoingLocation);
            }
            if (inputLocation != null) {
                json.put("call_in", inputLocation);
            }
            if (argumentType != null) {
                json.put("list_type", argumentType);
            }
            json.put("starttime", startTime);
            json.put("endtime", endTime);
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Arguments map to keys by position: light is sent as sn, lock as devname and shaking as
     * devsn; argumentType goes to list_type only when non-null.
     */
    public static void queryDeviceScrap(Handler handler, String light, Integer argumentType, String lock,
                                        String shaking, String startTime, String endTime, int pageIndex, int id) {
        String url = ApiUtil.QueryDevScrapList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", light);
            json.put("devname", lock);
            json.put("devsn", shaking);
            json.put("starttime", startTime);
            json.put("endtime", endTime);
            if (argumentType != null) {
                json.put("list_type", argumentType);
            }
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * sn, approval state and creation time range are put as given; argumentType becomes list_type
     * only when non-null.
     */
    public static void queryDeviceSold(Handler handler, String sn, String approvalState, String startTime, String endTime,
                                       Integer argumentType, int pageIndex, int id) {
        String url = ApiUtil.QueryDevSoldList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            json.put("approvalstate", approvalState);
            json.put("createtime_begin", startTime);
            json.put("createtime_end", endTime);
            if (argumentType != null) {
                json.put("list_type", argumentType);
            }
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryOutRepairingReport(Handler handler,
                                               Integer type, String sn, String devsn, String ifRepairSuccess, String approvalState,
                                               String startTime, String endTime, int pageIndex, int id) {
        String url = ApiUtil.queryCommissionRepairList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // list_type, acceptance (from ifRepairSuccess) and approvalstate are each added only
            // when their argument is non-null, while sn, devsn and the time range are put
            // unconditionally.
            if (type != null) {
                json.put("list_type", type);
            }
            json.put("sn", sn);
            json.put("devsn", devsn);
            if (ifRepairSuccess != null) {
                json.put("acceptance", ifRepairSuccess);
            }
            if (approvalState != null) {
                json.put("approvalstate", approvalState);
            }
            json.put("createtime_begin", startTime);
            json.put("createtime_end", endTime);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * The statistics calls from here to queryDeviceFaultStatic each send token plus unit_id to a
     * URL held in an ApiUtil constant field, with no filters or paging.
     */
    public static void statisticsDeviceNum(Handler handler, int id) {
        String url = ApiUtil.STATISTICS_DEVICE_NUM;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void getDeviceStatic(Handler handler, int id) {
        String url = ApiUtil.GET_DEVICE_STATIC;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void getStaffStatic(Handler handler, int id) {
        String url = ApiUtil.GET_STAFF_STATIC;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void defferTypeMaintainNum(Handler handler, int id) {
        String url = ApiUtil.DEFFER_TYPE_MAINTAIN_NUM;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void defferTypeMaintainMoney(Handler handler, int id) {
        String url = ApiUtil.DEFFER_TYPE_MAINTAIN_MONEY;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryDeviceFaultStatic(Handler handler, int id) {
        String url = ApiUtil.QUERY_DEVICE_FAULT_STATIC;
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * The name filter is put under name, responserName under responser_name, and the enable string
     * as given.
     */
    public static void queryPatrolPlan(Handler handler, String name, String sn, String responserName,
                                       String enable, int pageIndex, int id) {
        String url = ApiUtil.QueryPatrolPlanList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("name", name);
            json.put("sn", sn);
            json.put("name", name);
            json.put("responser_name", responserName);
            json.put("enable", enable);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryPatrolTask(Handler handler, String sn, String planName, String planSn, String startTime,
                                       String endTime, String execStime, String execEtime, Integer todo, String outOfDate,
                                       String responser, String stateIn, Integer delay, String state,
                                       int pageIndex, int id) {
        String url = ApiUtil.QueryPatrolTaskList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            json.put("plan_name", planName);
            json.put("plan_sn", planSn);
            json.put("start_time", startTime);
            json.put("end_time", endTime);
            json.put("exec_stime", execStime);
            json.put("exec_etime", execEtime);
            if (todo != null) {
                json.put("todo", todo);
            }
            // outOfDate must not be null: isEmpty() would throw a NullPointerException, which the
            // JSONException handler does not catch, so the call would fail without sending. An
            // empty string is sent as 0.
            json.put("out_of_date", outOfDate.isEmpty() ? "0" : outOfDate);
            json.put("responser", responser);
            json.put("state_in", stateIn);
            if (state != null) {
                json.put("state", state);
            }
            if (delay != null) {
                json.put("out_of_date_soon", delay);
            }
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * The argument named approvalState is sent under type and the one named type under
     * approvalstate; callers pass them by position in that order.
     */
    public static void queryPurchase(Handler handler, String sn, String approvalState, String type,
                                     String startTime, String endTime,
                                     Integer todo, int pageIndex, int id) {
        String url = ApiUtil.QueryPurchaseRequestList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            json.put("type", approvalState);
            json.put("approvalstate", type);
            json.put("createtime_begin", startTime);
            json.put("createtime_end", endTime);
            if (todo != null) {
                json.put("list_type", todo);
            }
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryPurchasePlan(Handler handler, String sn, String approvalState, String startTime,
                                         String endTime, Integer todo, int pageIndex, int id) {
        String url = ApiUtil.QueryPurchasePlanRequestList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            json.put("approvalstate", approvalState);
            json.put("createtime_begin", startTime);
            json.put("createtime_end", endTime);
            if (todo != null) {
                json.put("list_type", todo);
            }
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryDeviceAccept(Handler handler, String sn, String name, String startTime,
                                         String endTime, Integer todo, Integer type, int pageIndex, int id) {
        String url = ApiUtil.QueryDeviceAcceptanceRequestList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            // The name argument is sent under title, and the time range under accept_time_begin
            // and accept_time_end.
            json.put("title", name);
            json.put("accept_time_begin", startTime);
            json.put("accept_time_end", endTime);
            if (todo != null) {
                json.put("list_type", todo);
            }
            if (type != null) {
                json.put("type", type);
            }
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Token plus unit_id, with no paging, sent to the department-list URL.
     */
    public static void getDepartmentList(Handler handler, int id) {
        String url = ApiUtil.QueryDepartmentList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Token plus unit_id, with no paging, sent to the location-list URL.
     */
    public static void getLocationList(Handler handler, int id) {
        String url = ApiUtil.QueryLocationList();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Here the parameter named id is the record id placed in the body, and requestCode is what
     * goes to sendRequest, the reverse of the naming used by the list methods above.
     */
    public static void getPatrolTaskDetail(Handler handler, int id, int requestCode) {
        String url = ApiUtil.QueryPatrolTaskDetail();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("id", id);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    public static void getLsPatrolStandardItems(Handler handler, int id, int requestCode) {
        String url = ApiUtil.QueryLsPatrolStandardItems();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // The id argument is sent under record_id, not id.
            json.put("record_id", id);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    /**
     * Sends the patrol task id under id; EndPatrolTask below builds the identical body and differs
     * only in its endpoint.
     */
    public static void StartPatrolTask(Handler handler, int id, int requestCode) {
        String url = ApiUtil.StartPatrolTask();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("id", id);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    /**
     * Same body as StartPatrolTask; only the URL differs.
     */
    public static void EndPatrolTask(Handler handler, int id, int requestCode) {
        String url = ApiUtil.EndPatrolTask();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("id", id);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    /**
     * Token plus unit_id, sent to the notices URL.
     */
    public static void getNotices(Handler handler, int id) {
        String url = ApiUtil.getNotices();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void quertDeviceInventory(Handler handler, String sn, String startTime, String endTime,
                                            String state, String scope_id, Integer todo, int pageIndex, int id) {
        String url = ApiUtil.queryDeviceInventory();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("sn", sn);
            json.put("opetime_begin", startTime);
            json.put("opetime_end", endTime);
            json.put("scope", state);
            json.put("scopeId", scope_id);
            if (todo != null) {
                json.put("todo", todo);
            }
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Fetches the user's patrol tasks with search text, plan time values, caller-supplied filter
     * pairs and the atmForceEmpty flag. filterOptions must not be null, because size() is called
     * on it outside any null check.
     */
    public static void getMyPatrolTask(Handler handler, String search_keys, String plan_time_begin,
                                       String plan_time_begin2, HashMap<String, String> filterOptions, int atmForceEmpty, int id) {
        String url = ApiUtil.getMyPatrolTask();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("search_keys", search_keys);
            json.put("plan_time_begin", plan_time_begin);
            json.put("plan_time_begin", plan_time_begin2);
            // Filter entries are put after search_keys and the plan time key, so an entry with one
            // of those names replaces it. atmForceEmpty and unit_id are put afterwards and win
            // over any entry with the same name.
            if (filterOptions.size() > 0) {
                for (Map.Entry<String, String> entry : filterOptions.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            json.put("atmForceEmpty", atmForceEmpty);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void getPatrolTaskRecords(Handler handler, long id, int requestCode) {
        String url = ApiUtil.GetPatrolTaskRecords();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // The long id is sent as taskid, and atmForceEmpty is fixed at 0 for this call.
            json.put("taskid", id);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("atmForceEmpty", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    /**
     * Uploads one patrol task as a three-level tree: a tasks array holding a single task object,
     * whose rs array holds one object per line, each with its own rs array of item results.
     * task.getRecords() and each line's getItems() must be non-null, since the for-each loops
     * would throw before sendRequest is reached.
     */
    public static void uploadPatrolTask(Handler handler, PatrolTask task, int requestCode) {
        String url = ApiUtil.uploadPatrolTask();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
            JSONArray idsObj = new JSONArray();
            JSONObject taskObj = new JSONObject();
            taskObj.put("id", task.getId());
            taskObj.put("state", task.getState());
            // Both a Java null and the text null become an empty string, so this key never carries
            // the literal null text; the same rule is applied to every optional string in the
            // upload below.
            if (task.getExec_stime() == null || task.getExec_stime().equals("null")) {
                taskObj.put("exec_stime", "");
            } else {
                taskObj.put("exec_stime", task.getExec_stime());
            }
            if (task.getExec_etime() == null || task.getExec_etime().equals("null")) {
                taskObj.put("exec_etime", "");
            } else {
                taskObj.put("exec_etime", task.getExec_etime());
            }
            JSONArray idsObj1 = new JSONArray();
            List<PatrolLines> records = task.getRecords();
            for (PatrolLines line : records) {
                JSONObject taskObj1 = new JSONObject();
                // Each line object is keyed by its record id, not by the task id.
                taskObj1.put("id", line.getRecordId());
                if (line.getExec_time() == null || line.getExec_time().equals("null")) {
                    taskObj1.put("exec_time", "");
                } else {
                    taskObj1.put("exec_time", line.getExec_time());
                }
                if (line.getScan_start_time() == null || line.getScan_start_time().equals("null")) {
                    taskObj1.put("scan_start_time", "");
                } else {
                    taskObj1.put("scan_start_time", line.getScan_start_time());
                }
                if (line.getScan_end_time() == null || line.getScan_end_time().equals("null")) {
                    taskObj1.put("scan_end_time", "");
                } else {
                    taskObj1.put("scan_end_time", line.getScan_end_time());
                }
                if (line.getExec_serialno() == null || line.getExec_serialno().equals("null")) {
                    taskObj1.put("exec_serialno", "");
                } else {
                    taskObj1.put("exec_serialno", line.getExec_serialno());
                }
                if (line.getContent() == null || line.getContent().equals("null")) {
                    taskObj1.put("content", "");
                } else {
                    taskObj1.put("content", line.getContent());
                }
                // Line attachments come from getUploadAttachments_ids() and are sent under
                // attachments; items below use the key atms for theirs.
                String atms = line.getUploadAttachments_ids();
                if (atms == null || atms.equals("null")) {
                    taskObj1.put("attachments", "");
                } else {
                    taskObj1.put("attachments", atms);
                }
                // 跳过
                if (line.getSkip() && line.getSkip_reason() > 0) {
                    // Skip keys are added only when the line is flagged as skipped and its reason
                    // code is above 0. A line with getSkip() true but reason 0 is uploaded without
                    // skip or skip_reason.
                    taskObj1.put("skip", 1);
                    taskObj1.put("skip_reason", line.getSkip_reason());
                    // The free-text context is added only when it is neither null nor empty, and
                    // only for lines that passed the skip check above.
                    if (!(line.getContext() == null || line.getContext().isEmpty())) {
                        taskObj1.put("context", line.getContext());
                    }
                }
                JSONArray idsObj2 = new JSONArray();
                List<PatrolItem> items = line.getItems();
                for (PatrolItem item : items) {
                    JSONObject taskObj2 = new JSONObject();
                    taskObj2.put("id", item.getId());
                    // value, remark, abnormal and erase flags, treating record and time are put as
                    // the item holds them, without the null-text normalisation applied to
                    // attachments.
                    taskObj2.put("value", item.getValue());
                    taskObj2.put("item_remark", item.getItem_remark());
                    taskObj2.put("is_abnormal", item.getIs_abnormal());
                    taskObj2.put("is_erases", item.getIs_erases());
                    taskObj2.put("treating_record", item.getTreating_record());
                    taskObj2.put("time", item.getTime());
                    String atms1 = item.getUploadAttachments_ids();
                    if (atms1 == null || atms1.equals("null")) {
                        taskObj2.put("atms", "");
                    } else {
                        taskObj2.put("atms", atms1);
                    }
                    // level is added only when the item has one; otherwise the key is left out of
                    // that item.
                    if (item.getLevel() != null) {
                        taskObj2.put("level", item.getLevel());
                    }
                    idsObj2.add(taskObj2);
                }
                taskObj1.put("rs", idsObj2);
                idsObj1.add(taskObj1);
            }
            taskObj.put("rs", idsObj1);
            // The array always holds exactly this one task, even though the key is the plural
            // tasks.
            idsObj.add(taskObj);
            json.put("tasks", idsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    public static void getMyPatrolSpotCheck(Handler handler, boolean getFullInfo, int requestCode) {
        String url = ApiUtil.getMyPatrolSpotCheck();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // getFullInfo is sent as 1 only when requested; otherwise the key is absent rather
            // than sent as 0.
            if (getFullInfo) {
                json.put("getFullInfo", 1);
            }
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    public static void getPatrolSpotCheckItems(Handler handler, long id, int requestCode) {
        String url = ApiUtil.getPatrolSpotCheckRecords();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // The id argument is sent under record_id.
            json.put("record_id", id);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    /**
     * Uploads a spot-check record as a flat object with an items array, unlike the nested tree of
     * uploadPatrolTask. getItems() must be non-null, since the loop below iterates it directly.
     */
    public static void uploadPatrolSpotCheck(Handler handler, PatrolSpotCheck patrolSpotCheck, int requestCode) {
        String url = ApiUtil.UploadSpotCheckRecords();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
            // The body id comes from getRecord_id(), and the state is put as the record holds it.
            json.put("id", patrolSpotCheck.getRecord_id());
            json.put("state", patrolSpotCheck.getState());
            if (patrolSpotCheck.getExec_time() == null || patrolSpotCheck.getExec_time().equals("null")) {
                json.put("exec_time", "");
            } else {
                json.put("exec_time", patrolSpotCheck.getExec_time());
            }
            if (patrolSpotCheck.getContent() == null || patrolSpotCheck.getContent().equals("null")) {
                json.put("content", "");
            } else {
                json.put("content", patrolSpotCheck.getContent());
            }
            if (patrolSpotCheck.getAttachments_ids() == null || patrolSpotCheck.getAttachments_ids().equals("null")) {
                json.put("attachments", "");
            } else {
                json.put("attachments", patrolSpotCheck.getAttachments_ids());
            }
            // Unlike uploadPatrolTask, which also requires getSkip() to be true, this checks only
            // skip_reason above 0. The free text goes under skip_context here, whereas patrol task
            // lines use the key context.
            if (patrolSpotCheck.getSkip_reason() > 0) {
                json.put("skip", 1);
                json.put("skip_reason", patrolSpotCheck.getSkip_reason());
                if (!(patrolSpotCheck.getSkip_context() == null || patrolSpotCheck.getSkip_context().isEmpty())) {
                    json.put("skip_context", patrolSpotCheck.getSkip_context());
                }
            }
            JSONArray idsObj1 = new JSONArray();
            List<PatrolItem> items = patrolSpotCheck.getItems();
            for (PatrolItem item : items) {
                JSONObject taskObj1 = new JSONObject();
                taskObj1.put("id", item.getId());
                taskObj1.put("value", item.getValue());
                taskObj1.put("item_remark", item.getItem_remark());
                taskObj1.put("is_abnormal", item.getIs_abnormal());
                taskObj1.put("is_erases", item.getIs_erases());
                taskObj1.put("treating_record", item.getTreating_record());
                taskObj1.put("time", item.getTime());
                // Item attachments come from getAttachments_ids() here, whereas patrol task items
                // use getUploadAttachments_ids().
                String atms = item.getAttachments_ids();
                if (atms == null || atms.equals("null")) {
                    taskObj1.put("atms", "");
                } else {
                    taskObj1.put("atms", item.getAttachments_ids());
                }
                if (item.getLevel() != null) {
                    taskObj1.put("level", item.getLevel());
                }
                idsObj1.add(taskObj1);
            }
            json.put("items", idsObj1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    /**
     * @param notIds 任务ids,需要排除这些任务id
     */
    public static void getMyMaintainTask(Handler handler, String search_keys, String plan_time_begin,
                                         String plan_time_begin2, String notIds, int id, int pageIndex, int pageSize) {
        String url = ApiUtil.GetMyMaintainTask();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("search_keys", search_keys);
            // plan_time_begin, plan_time_begin2 and notIds must be non-null, as isEmpty() is
            // called on each. A non-empty day string D becomes D 00:00:00 for the range start and,
            // below, D 23:59:59 for the end, so the range covers whole days.
            if (!plan_time_begin.isEmpty()) {
                json.put("etime_begin", plan_time_begin + " 00:00:00");
            }
            if (!plan_time_begin2.isEmpty()) {
                json.put("etime_end", plan_time_begin2 + " 23:59:59");
            }
            // notIds is sent only when non-empty, so an empty string means no tasks are excluded.
            if (!notIds.isEmpty()) {
                json.put("notIds", notIds);
            }
            // Uses the pageSize parameter, which shadows the class field, so a caller passing 0
            // sends no pagesize key; this body also has no dynamic_grid.
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void getMaintainTaskRecords(Handler handler, long id, int requestCode) {
        String url = ApiUtil.GetMaintainTaskRecords();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // The long id goes under taskid, with no atmForceEmpty key, unlike
            // getPatrolTaskRecords.
            json.put("taskid", id);
            json.put("unit_id", UserLogonInfo.getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    /**
     * Uploads one maintenance task with its item results. taskInfo.getItems() must be non-null,
     * since the loop below iterates it directly.
     */
    public static void UploadMaintainTask(Handler handler, MaintainTask taskInfo, int requestCode) {
        String url = ApiUtil.UploadMaintainTask();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("id", taskInfo.getId());
            json.put("devid", taskInfo.getDevid());
            json.put("planid", taskInfo.getPlanid());
            // The same task id is sent twice, under id and under taskid.
            json.put("taskid", taskInfo.getId());
            json.put("state", taskInfo.getState());
            // Execution start and end times are sent as start_time and end_time, content as remark
            // and attachments as atms, each with null or null-text turned into an empty string.
            if (taskInfo.getExec_start_time() == null || taskInfo.getExec_start_time().equals("null"))
                json.put("start_time", "");
            else
                json.put("start_time", taskInfo.getExec_start_time());
            if (taskInfo.getExec_end_time() == null || taskInfo.getExec_end_time().equals("null"))
                json.put("end_time", "");
            else
                json.put("end_time", taskInfo.getExec_end_time());
            if (taskInfo.getContent() == null || taskInfo.getContent().equals("null"))
                json.put("remark", "");
            else
                json.put("remark", taskInfo.getContent());
            if (taskInfo.getAttachments_ids() == null || taskInfo.getAttachments_ids().equals("null"))
                json.put("atms", "");
            else
                json.put("atms", taskInfo.getAttachments_ids());
            JSONArray idsObj1 = new JSONArray();
            List<MaintainItem> items = taskInfo.getItems();
            for (MaintainItem item : items) {
                JSONObject taskObj1 = new JSONObject();
                taskObj1.put("id", item.getId());
                taskObj1.put("value", item.getValue());
                // The item remark comes from getRemark() and its attachments go under itematms,
                // keys that differ from the patrol uploads above.
                taskObj1.put("item_remark", item.getRemark());
                taskObj1.put("is_abnormal", item.getIs_abnormal());
                taskObj1.put("is_erases", item.getIs_erases());
                taskObj1.put("treating_record", item.getTreating_record());
                if (item.getUploadAttachments_ids() == null || item.getUploadAttachments_ids().equals("null"))
                    taskObj1.put("itematms", "");
                else
                    taskObj1.put("itematms", item.getUploadAttachments_ids());
                idsObj1.add(taskObj1);
            }
            json.put("items", idsObj1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    public static void queryTopicFault(Handler handler, String json_field, String parms3, String parms4,
                                       String area, Integer page, int pageIndex, int id) {
        String url = ApiUtil.queryTopicFault();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // Arguments map to keys by position: json_field is sent as name, parms3 as sn, parms4
            // as location_in, area as type and page as history. page is an Integer put without a
            // null check.
            json.put("name", json_field);
            json.put("sn", parms3);
            json.put("location_in", parms4);
            json.put("type", area);
            json.put("history", page);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            // pageIndex and the class pageSize drive paging; the page argument above only fills
            // history.
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void downloadDeviceInventory(Handler handler, int planid, int page, int id) {
        String url = ApiUtil.downloadDeviceInventory();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // planid is sent under id; the page argument becomes pageindex below.
            json.put("id", planid);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            // Uses MAX_DOWNLOAD_PAGE_SIZE rather than pageSize, so page 2 asks for pageindex 2
            // with pagesize 1000, and a later change to that field changes every download.
            putPageParam(json, page, MAX_DOWNLOAD_PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Uploads inventory results for a plan, or submits the plan when devList is null.
     */
    public static void uploadDeviceInventory(Handler handler, int planId, List<InventoryDeviceInfo.DataBean.ListBean> devList, int requestCode) {
        String url = ApiUtil.uploadDeviceInventory();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("id", planId);
            if (devList == null) {
                //需要提交
                json.put("submit", "submit");
            } else {
                // A non-null list, even an empty one, sends submit as an empty string, so an empty
                // list uploads nothing and does not submit; only null triggers submission. The
                // list size is logged first.
                RenbetoLoger.e("uploadDeviceInventory", "size:" + devList.size());
                json.put("submit", "");
            }
            JSONArray idsObj1 = new JSONArray();
            if (devList != null) {
                for (int i = 0; i < devList.size(); i++) {
                    InventoryDeviceInfo.DataBean.ListBean bean = devList.get(i);
                    JSONObject taskObj1 = new JSONObject();
                    taskObj1.put("id", bean.getId());
                    taskObj1.put("devid", bean.getDevid());
                    taskObj1.put("name", bean.getName());
                    taskObj1.put("sn", bean.getSn());
                    // A device with no inventory value is sent as 0.
                    if (bean.getInventory() == null) {
                        taskObj1.put("inventory", 0);
                    } else {
                        taskObj1.put("inventory", bean.getInventory());
                    }
                    idsObj1.add(taskObj1);
                }
            }
            // details is put in both cases, so a submit request carries an empty details array.
            json.put("details", idsObj1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    // 系统某项参数
    public static void getSysGobleParam(Handler handler, int requestCode) {
        String url = ApiUtil.getSysGobleParam();
        JSONObject json = new JSONObject();
        // The body is an empty JSON object, with no token and no unit id.
        ApiUtil.sendRequest(handler, url, json.toString(), requestCode);
    }

    public static void queryOverHaulTask(Handler handler, Integer type, String sn, String ren_name,
                                         String rkb_name, String plReporterSearch, String plAcceptorSearch,
                                         String state, int pageIndex, int id) {
        // list_type is added only when type is non-null.
        String url = ApiUtil.queryOverHaulTask();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            if (type != null) {
                json.put("list_type", type);
            }
            json.put("sn", sn);
            // ren_name is sent as devsn and rkb_name as devname; the reporter and acceptor
            // searches go under their own keys, and state under stateIn.
            json.put("devsn", ren_name);
            json.put("devname", rkb_name);
            json.put("repsonser_name_or_accont", plReporterSearch);
            json.put("acceptor_name_or_accont", plAcceptorSearch);
            json.put("stateIn", state);
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    public static void queryOverHaulPlan(Handler handler, Integer type, String sn, String title,
                                         String ren_type, String costTypePickerValue, String costType,
                                         String ifRepairSuccess, String approvalState, int pageIndex, int id) {
        String url = ApiUtil.queryOverHaulPlan();
        JSONObject json = new JSONObject();
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            json.put("token", loginInfo.getToken());
            // list_type is added only when type is non-null.
            if (type != null) {
                json.put("list_type", type);
            }
            json.put("sn", sn);
            json.put("title", title);
            // Arguments map to keys by position: ren_type is sent as plan_date_begin,
            // costTypePickerValue as plan_date_end, costType as approvalstate, ifRepairSuccess as
            // type and approvalState as dept.
            json.put("plan_date_begin", ren_type);
            json.put("plan_date_end", costTypePickerValue);
            json.put("approvalstate", costType);
            json.put("type", ifRepairSuccess);
            json.put("dept", approvalState);
            json.put("dynamic_grid", 1);
            json.put("unit_id", UserLogonInfo.getUnitNo());
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Generic paged query: the caller gives the URL and a JSONObject holding its own filters, and
     * this method adds token, unit_id, dynamic_grid 1 and paging to that same object before
     * sending. The caller's object must be non-null and keeps these added keys after the call.
     */
    public static void Query(Handler handler, String url, JSONObject json, int pageIndex, int id) {
        UserLogonInfo loginInfo = UserLogonInfo.getInstance();
        try {
            // put replaces existing keys, so a token, unit_id, dynamic_grid, pageindex or pagesize
            // the caller set beforehand is overwritten here.
            json.put("token", loginInfo.getToken());
            json.put("unit_id", UserLogonInfo.getUnitNo());
            json.put("dynamic_grid", 1);
            putPageParam(json, pageIndex, pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), id);
    }

    /**
     * Checks an SMS code for login. sms_type and sms_method are fixed at 1, unit_no comes from
     * SettingInfo rather than UserLogonInfo, and code1 is the request id passed to sendRequest.
     */
    public static void verifySmsCode(Handler handler, String sms_account, String code, String token, int code1) {
        String url = ApiUtil.verifySmsCode();
        JSONObject json = new JSONObject();
        try {
            json.put("sms_account", sms_account);
            json.put("sms_type", 1);
            json.put("sms_method", 1);
            json.put("code", code);
            json.put("unit_no", SettingInfo.getInstance().getUnitNo());
            json.put("devtype", GlobalData.getInstance().getDevType());
            // The token argument goes under devtoken, while channelid, brand_channelid and
            // pushtype are read from GlobalData.
            json.put("devtoken", token);
            json.put("channelid", GlobalData.getInstance().getPushToken());
            json.put("brand_channelid", GlobalData.getInstance().getBrandPushToken());
            json.put("pushtype", GlobalData.getInstance().getPushType());
            String pushDesc = Build.BRAND + "_" + Build.VERSION.INCREMENTAL
                    + "_release(" + Build.VERSION.RELEASE + ")_SDK[" + Build.VERSION.SDK
                    + "]" + "push desc:" + GlobalData.getInstance().getPushTypeDesc();
            json.put("phonedesc", pushDesc);
            // Language is read from LanguageUtil at call time, not passed in by the caller.
            json.put("language", LanguageUtil.getAppLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), code1);
    }

    /**
     * Requests an SMS code with the same fixed sms_type and sms_method values and the same
     * SettingInfo unit number that verifySmsCode sends; no token is included.
     */
    public static void sendSms(Handler handler, String sms_account, int code) {
        String url = ApiUtil.sendSms();
        JSONObject json = new JSONObject();
        try {
            json.put("sms_account", sms_account);
            json.put("sms_type", 1);
            json.put("sms_method", 1);
            json.put("unit_no", SettingInfo.getInstance().getUnitNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUtil.sendRequest(handler, url, json.toString(), code);
    }
}

/*
 * Keeps one process-wide object that holds app settings and session state: feature flags sent by
 * the server, user and project data, the menu list, push tokens, scan and NFC output buffers, and
 * a handle to the offline SQLite database. A caller passes the server's parameter JSON to
 * FillGlobalParam, which writes each setting through its setter; the rest of the app then reads
 * them through getters. The IM login settings are stored as one bitmask, and three helpers decode
 * it. The menu helpers scan jsMenus one item at a time. getMenuByID and getMenuNameByID need
 * setJsMenus to have been called first.
 */
package cn.valdafen.edm2.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.valdafen.edm2.bean.ProjectComboData;
import cn.valdafen.edm2.bean.UserInfo;
import cn.valdafen.edm2.bean.menu.JsMenu;
import cn.valdafen.edm2.off_line.sql.DBHelper;
import cn.valdafen.edm2.utils.language.LanguageOption;
import cn.valdafen.edm2.utils.push.PushUtils;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * All state lives in instance fields. The static _instance field is public, so code can also reach
 * the shared object directly, as getCompressQuality does.
 */
public class GlobalData {
    private final String app_version_name = "EDM2";
    /**
     * Final and fixed at 3. getDevType returns it, and isUhfDevice compares it with 6, so with
     * this value isUhfDevice is false.
     */
    private final int dev_type = 3;

    /**
     * Null until the first getInstance call. After destroyInstance, the next getInstance builds a
     * new object with every field back at its declared default.
     */
    public static GlobalData _instance = null;

    public UserInfo info;

    public ProjectComboData comboData;

    /**
     * Holds "2.00" until setEdmVersion replaces it. FillGlobalParam never changes it.
     */
    private String edmVersion = "2.00";
    /**
     * Boxed so that null can mean "not set". Callers that unbox getRepoNoticeTime must handle
     * null.
     */
    private Integer repoNoticeTime = null;

    /**
     * Null until setJsMenus. IsMenuExist, checkMenuExistAndChangeName and getMenu check for null
     * first. getMenuByID and getMenuNameByID loop over it directly, so they need a list to be set.
     */
    public List<JsMenu> jsMenus;

    /**
     * FillGlobalParam rebuilds this list only when extra_model has support_multiple_languages. The
     * getter fills it with three default codes whenever it is empty, so the defaults are written
     * into this same list.
     */
    public List<LanguageOption> support_multiple_languages = new ArrayList<>();

    private boolean isUhfDevice = false; //是否 RFID设备
    private boolean isRentMode = false;  // 是否租赁模式
    /**
     * The CIM push fields are changed only through their setters; FillGlobalParam does not touch
     * them. The port starts at 23456 and the IP starts as null.
     */
    private boolean isUseCIM = false; //是否启用IM 消息下推
    private int CIMPushPort = 23456; // CIM 消息下推端口
    private String CIMPushIP;

    /**
     * An empty string means no custom login title. FillGlobalParam resets it to "" when the key is
     * missing.
     */
    private String app_login_page_sys_name = "";
    private boolean is_enable_safe_keyboard = false;
    //设备技术状态是否显示 独立配置（隐藏:true;显示:false）
    private boolean is_hide_device_state = false;

    /**
     * 扫码库选择（默认3）
     */
    private int scan_lib = 3;

    /**
     * 是否启用特殊设备模块
     */
    private boolean model_special_equipment = false;

    /**
     * 是否启用设备收还
     */
    private boolean model_equipment_return = false;

    /**
     * 是否启用日常点检模块
     */
    private boolean model_daily_spot_check = false;

    /**
     * 是否启用点检计划
     */
    private boolean spot_plan_enable = false;

    /**
     * 是否启用点检任务
     */
    private boolean spot_task_enable = false;

    /**
     * 是否启用异常明细
     */
    private boolean model_abnormal = false;
    /**
     * 是否启用签名
     */
    private boolean model_sign = false;
    /**
     * 是否允许离线日常点检
     */
    private boolean offline_daily_check = false;

    /**
     * 离线点检是否允许自动计算下次巡检时间（默认为允许）
     */
    private boolean offline_partol_auto = true;

    /**
     * 是否启用拍照上传
     */
    private boolean app_photo_upload = true;

    /**
     * 是否显示工单材料明细
     */
    private boolean materials_bill = false;

    /**
     * 是否默认开启NFC
     */
    private boolean is_nfc_enable_default = false;

    /**
     * Set from the extra_model key is_enable_Inspection_instrument in FillGlobalParam. The getter
     * sits above the field it returns, which Java allows.
     */
    public boolean getIs_enable_Inspection_instrument() {
        return is_enable_Inspection_instrument;
    }

    public void setIs_enable_Inspection_instrument(boolean is_enable_Inspection_instrument) {
        this.is_enable_Inspection_instrument = is_enable_Inspection_instrument;
    }

    /**
     * 是否启用检测仪器
     */
    private boolean is_enable_Inspection_instrument = false;

    /**
     * 是否总是显示离线巡检 （默认为 : false）
     */
    private boolean always_show_offline_patrol = false;

    /**
     * 是否显示移动端"盘点库"与"盘点入库"列表
     */
    private boolean stk_inventory_tabs_enable = false;

    /**
     * 是否开启离线巡检、维修 开启则显示离线保养维修按钮
     */
    private boolean is_enable_offline_maintenance = false;

    /**
     * 是否保存密码（默认保存：true）
     */
    private boolean is_remember_password = true;

    /**
     * 是否开启 巡检、点检、保养 GPS打卡
     */
    private boolean is_enable_gps = false;

    /**
     * 多级异常 是否启用
     */
    private boolean abnormal_level = false;

    /**
     * 人员信息屏蔽性别
     */
    private boolean is_disabled_sex_name = false;

    /**
     * Bit values for the IM login mask: 1, 2 and 4 can be combined. For example, 3 enables WeCom
     * and Ding, 5 enables WeCom and Feishu, and 7 enables all three. IM_AUTH_NULL (0) means none
     * is enabled.
     */
    private final int IM_AUTH_NULL = 0; // 啥都没启用
    private final int IM_AUTH_WECOM = 1; // 企业微信
    private final int IM_AUTH_DING = 2;  // 钉钉
    private final int IM_AUTH_FEISHU = 4; //飞书

    //多平台集成登录，同时启用 叠加数值
    private int is_enable_im_auth_login = IM_AUTH_NULL;
    //企业ID
    private String wecom_app_id;
    /**
     * The WeCom, Ding and Feishu id and type fields stay null until FillGlobalParam finds the
     * matching bit set and an im_config object present.
     */
    private String wecom_agent_id;
    private String wecom_schema;
    private String qiye_type;

    private String ding_app_id;
    private String ding_crop_id;
    private String ding_agent_id;
    private String dd_type;

    private String feishu_app_id;
    private String feishu_type;

    /**
     * 图片上传质量
     */
    private int app_global_photo_upload_quality = 60;

    /**
     * 图片上传压缩阀值
     */
    private int app_global_photo_upload_compress_lower = 256;

    /**
     * 扫码输出内容
     */
    private String outaction = "";
    /**
     * Paired with outaction. clearOut resets both to "" together.
     */
    private String outparam = "";
    /**
     * NFC输出内容
     */
    private String nfctagid = "";

    /**
     * 离线语音版本 下载语音识别包
     */
    private String vosk_model_download_url = "u/app/vosk-model-small-cn.zip";

    /**
     * 推送token
     */
    private String brandpushToken = "";
    /**
     * pushType is compared with PushUtils.Push_Type_HUAWEI in isCheckRoot. Starting at 0 means no
     * push type has been recorded yet.
     */
    private String pushToken = "";
    private int pushType = 0;
    private String pushTypeDesc = "";
    /**
     * Starts false and changes only through setAgreePrivacy.
     */
    private boolean agree_privacy = false;

    public boolean isMaterials_bill() {
        return materials_bill;
    }

    public void setMaterials_bill(boolean materials_bill) {
        this.materials_bill = materials_bill;
    }

    /**
     * Opened lazily by getDatabase and then reused for as long as this object lives.
     */
    private SQLiteDatabase database;


    /**
     * Public, so separate instances can be built. They share no state with the object that
     * getInstance returns.
     */
    public GlobalData() {
    }

    /**
     * Creates the object on first use and returns that same object on every later call, until
     * destroyInstance clears it.
     */
    public static GlobalData getInstance() {
        if (_instance == null) {
            _instance = new GlobalData();
        }
        return _instance;
    }

    public static void destroyInstance() {
        _instance = null;
    }

    //填充参数
    public void FillGlobalParam(JSONObject jsonObject) {
        // A null argument returns at once and leaves every setting as it was. Top-level keys are
        // handled in two ways. Some are reset to defaults when missing: scan_device_sn_flag, the
        // login title, the safe keyboard flag and the device state flag. Others keep their earlier
        // value when missing: server_is_rent_mode and the voice model URL. After the extra_model
        // block, is_remember_password is read with a fallback of 1, so a missing key leaves it on.
        // Photo quality, the compression threshold and the NFC default are overwritten on every
        // non-null call.
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.containsKey("server_is_rent_mode")) {
            // Only the value 1 turns rent mode on; 0 or any other number turns it off.
            setRentMode(jsonObject.getInt("server_is_rent_mode") == 1);
        }

        //设备SN参数赋值
        if (jsonObject.containsKey("scan_device_sn_flag")) {
            // When the key is missing, the SN parameter becomes "" rather than null, so
            // getDevice_sn_param returns null only before the first non-null call.
            setDevice_sn_param(jsonObject.getString("scan_device_sn_flag"));
        } else {
            setDevice_sn_param("");
        }

        //是否启用自定义的登录标题（默认为空，不启用）
        if (jsonObject.containsKey("app_login_page_sys_name")) {
            setApp_login_page_sys_name(jsonObject.getString("app_login_page_sys_name"));
        } else {
            setApp_login_page_sys_name("");
        }

        //是否启用安全键盘
        if (jsonObject.containsKey("is_enable_safe_keyboard")) {
            setIs_enable_safe_keyboard(jsonObject.getInt("is_enable_safe_keyboard") == 1);
        } else {
            setIs_enable_safe_keyboard(false);
        }

        //是否独立隐藏设备技术状态
        if (jsonObject.containsKey("is_hide_device_state")) {
            setIs_hide_device_state(jsonObject.getInt("is_hide_device_state") == 1);
        } else {
            setIs_hide_device_state(false);
        }
        // When the key is missing, the relative default path stays in place, and
        // getVosk_model_download_url_full later joins it to the server URL.
        if (jsonObject.containsKey("vosk_model_download_url")) {
            setVosk_model_download_url(jsonObject.getString("vosk_model_download_url"));
        }

        //扩展模块配置
        if (jsonObject.containsKey("extra_model")) {
            // Every module flag below is written only when extra_model is present. Without it,
            // they all keep their previous values, including values from an earlier call. Each
            // flag is on only when JsonAnalysisUtil.getInt returns exactly 1.
            JSONObject extra_model = jsonObject.getJSONObject("extra_model");
            //特殊设备
            setSupportSpecialEquipmentModel(JsonAnalysisUtil.getInt(extra_model, "special_equipment") == 1);
            //设备收还
            setSupportModelEquipmentReturn(JsonAnalysisUtil.getInt(extra_model, "equipment_return") == 1);
            //是否启用日常点检
            setSupportModelDailySpotCheck(JsonAnalysisUtil.getInt(extra_model, "daily_spot_check") == 1);
            //是否启用点检计划
            setSpot_plan_enable(JsonAnalysisUtil.getInt(extra_model, "spot_plan_enable") == 1);
            //是否启用点检任务
            setSpot_task_enable(JsonAnalysisUtil.getInt(extra_model, "spot_task_enable") == 1);
            //是否启用异常明细
            setSupportModel_abnormal(JsonAnalysisUtil.getInt(extra_model, "abnormal_item") == 1);
            //启用签名
            setSupportSign(JsonAnalysisUtil.getInt(extra_model, "is_enable_sign") == 1);
            //是否是允许离线点检
            setOffline_daily_check(JsonAnalysisUtil.getInt(extra_model, "offline_daily_check") == 1);

            //是否启用拍照上传
            setApp_photo_upload(JsonAnalysisUtil.getInt(extra_model, "app_photo_upload") == 1);
            //是否显示工单材料明细
            setMaterials_bill(JsonAnalysisUtil.getInt(extra_model, "materials_bill") == 1);

            //是否总是显示离线巡检 （默认为 : false）
            setAlways_show_offline_patrol(JsonAnalysisUtil.getInt(extra_model, "always_show_offline_patrol") == 1);
            //是否启用检测仪器
            setIs_enable_Inspection_instrument(JsonAnalysisUtil.getInt(extra_model, "is_enable_Inspection_instrument") == 1);
            setStk_inventory_tabs_enable(JsonAnalysisUtil.getInt(extra_model, "stk_inventory_tabs_enable") == 1);
            //是否开启离线巡检、维修 开启则显示离线保养维修按钮
            setIs_enable_offline_maintenance(JsonAnalysisUtil.getInt(extra_model, "is_enable_offline_maintenance") == 1);
            //是否开启 巡检、点检、保养 GPS打卡
            setIs_enable_gps(JsonAnalysisUtil.getInt(extra_model, "is_enable_gps") == 1);
            //多级异常 是否启用
            setAbnormal_level(JsonAnalysisUtil.getInt(extra_model, "abnormal_level") == 1);
            //人员信息屏蔽性别
            setIs_disabled_sex_name(JsonAnalysisUtil.getInt(extra_model, "is_disabled_sex_name") == 1);


            //扩展多种 第三方 IM 登录
            setIs_enable_im_auth_login(JsonAnalysisUtil.getInt(extra_model, "is_enable_im_auth_login"));
            //是否启用 IM企业微信，钉钉或飞书登录 多平台集成登录
            if (getIs_enable_im_auth_login() && extra_model.containsKey("im_config")) {
                // Reached only when the mask stored just above is greater than zero and im_config
                // exists. The mask must be stored first because the three bit checks below read
                // the field. Each block tests its own bit, so with mask 6 only the Ding and Feishu
                // fields are updated and the WeCom fields keep any earlier values.
                JSONObject im_config = extra_model.getJSONObject("im_config");

                //如果启用企业微信登录
                if (getIs_enable_WeCom_login()) {
                    //企业ID
                    setWecom_App_id(JsonAnalysisUtil.getString(im_config, "qiye_corpid"));
                    //应用ID
                    setWecom_Agent_id(JsonAnalysisUtil.getString(im_config, "qiye_agentid"));
                    // The schema and type strings are read from im_config only when the WeCom bit
                    // (1) is set.
                    setWecom_Schema(JsonAnalysisUtil.getString(im_config, "qiye_schema"));

                    setQiye_type(JsonAnalysisUtil.getString(im_config, "qiye_type"));
                }
                //如果启用钉钉登录
                if (getIs_enable_Ding_login()) {
                    //企业ID
                    setDing_app_id(JsonAnalysisUtil.getString(im_config, "dd_app_id"));
                    // The agent, crop id and type are read only when the Ding bit (2) is set.
                    setDing_agent_id(JsonAnalysisUtil.getString(im_config, "dd_agent_id"));
                    setDing_crop_id(JsonAnalysisUtil.getString(im_config, "dd_crop_id"));
                    setDd_type(JsonAnalysisUtil.getString(im_config, "dd_type"));
                }
                if (getIs_enable_Feishu_login()) {
                    //如果启用 飞书
                    setFeishu_app_id(JsonAnalysisUtil.getString(im_config, "feishu_app_id"));
                    // The Feishu app id and type are read only when bit 4 is set.
                    setFeishu_type(JsonAnalysisUtil.getString(im_config, "feishu_type"));
                }

            }

            // The list is rebuilt only when this key exists, so an older list survives a call
            // without it.
            if (extra_model.containsKey("support_multiple_languages")) {
                // Clearing first stops repeated calls from adding the same options again.
                support_multiple_languages.clear();
                String support_multiple_languages_str = extra_model.getString("support_multiple_languages");
                // The codes are split on commas only. For example, "zh_CN,en_US" gives two codes,
                // and each one is looked up on its own.
                String[] languages = support_multiple_languages_str.split(",");
                for (String language : languages) {
                    LanguageOption languageOption = LanguageOption.NewOptionByCode(language);
                    // Codes that NewOptionByCode cannot map (it returns null) are skipped. If none
                    // match, the list ends up empty and the getter later fills in its defaults.
                    if (languageOption != null) {
                        support_multiple_languages.add(languageOption);
                    }
                }
            }
        }

        //是否勾选记住密码
        setIs_remember_password(JsonAnalysisUtil.getInt(jsonObject, "is_remember_password", 1) == 1);
        //图片上传质量
        setApp_global_photo_upload_quality(JsonAnalysisUtil.getInt(jsonObject, "app_global_photo_upload_quality"));
        //图片压缩阀值
        setApp_global_photo_upload_compress_lower(JsonAnalysisUtil.getInt(jsonObject, "app_global_photo_upload_compress_lower"));

        //NFC是否默认打开
        setIs_nfc_enable_default(JsonAnalysisUtil.getInt(jsonObject, "is_nfc_enable_default") == 1);
    }

    /**
     * 获取扫码库
     *
     * @return
     */
    public int getScan_lib() {
        // Starts at 3 and changes only through setScan_lib.
        return scan_lib;
    }

    public void setScan_lib(int scan_lib) {
        this.scan_lib = scan_lib;
    }

    public ProjectComboData getComboData() {
        return comboData;
    }

    public void setComboData(ProjectComboData comboData) {
        this.comboData = comboData;
    }

    public List<JsMenu> getJsMenus() {
        return jsMenus;
    }

    public List<LanguageOption> getSupport_multiple_languages() {
        // Adding the defaults here changes the shared list itself, so they stay until
        // FillGlobalParam clears it.
        if (support_multiple_languages.isEmpty()) {
            support_multiple_languages.add(LanguageOption.NewOptionByCode("zh_CN"));
            support_multiple_languages.add(LanguageOption.NewOptionByCode("zh_TW"));
            support_multiple_languages.add(LanguageOption.NewOptionByCode("en_US"));
        }
        return support_multiple_languages;
    }

    public void setJsMenus(List<JsMenu> jsMenus) {
        this.jsMenus = jsMenus;
    }

    /**
     * Linear scan that returns the first menu with a matching id, or null if none matches.
     */
    public JsMenu getMenuByID(int id) {
        for (JsMenu menu : jsMenus) {
            if (menu.getId() == id) {
                return menu;
            }
        }
        return null;
    }

    /**
     * Same scan as getMenuByID but returns the name. A null result can mean either no match or a
     * menu whose name is null.
     */
    public String getMenuNameByID(int id) {
        for (JsMenu menu : jsMenus) {
            if (menu.getId() == id) {
                return menu.getMenuname();
            }
        }
        return null;
    }

    public String getAppVersionName() {
        return this.app_version_name;
    }

    /**
     * Reads dev_type, not the isUhfDevice field. With dev_type fixed at 3, this is always false.
     */
    public boolean isUhfDevice() {
        return dev_type == 6;
    }

    /**
     * Returns false for every device.
     */
    public boolean isHC720Device() {
        return false;
    }

    public boolean isCheckRoot() {
        // The root check applies only when the device is not UHF and the recorded push type
        // differs from PushUtils.Push_Type_HUAWEI. With pushType still 0 and UHF false, the result
        // is true unless that constant is 0.
        return !isUhfDevice() && getPushType() != PushUtils.Push_Type_HUAWEI;
    }

    public String getBrandPushToken() {
        return this.brandpushToken;
    }

    public void setBrandPushToken(String pushToken) {
        this.brandpushToken = pushToken;
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public int getPushType() {
        return this.pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public String getPushTypeDesc() {
        return this.pushTypeDesc;
    }

    public void setPushTypeDesc(String pushTypeDesc) {
        this.pushTypeDesc = pushTypeDesc;
    }

    public boolean getAgreePrivacy() {
        return this.agree_privacy;
    }

    public void setAgreePrivacy(boolean agree_privacy) {
        this.agree_privacy = agree_privacy;
    }


    public String getOutaction() {
        return outaction;
    }

    public String getOutparam() {
        return outparam;
    }

    public void setOutaction(String outaction) {
        this.outaction = outaction;
    }

    public void setOutparam(String outparam) {
        this.outparam = outparam;
    }

    /**
     * Resets both scan output strings so the next reader does not pick up an old result.
     */
    public void clearOut() {
        this.outparam = "";
        this.outaction = "";
    }

    public void setNfctagid(String nfctagid) {
        this.nfctagid = nfctagid;
    }

    public String getNfctagid() {
        return nfctagid;
    }

    /**
     * Sets the tag to "" rather than null, so readers can compare it without a null check.
     */
    public void clearNfctagid() {
        this.nfctagid = "";
    }

    /**
     * The first call builds a DBHelper from the given context and opens a writable database. Later
     * calls ignore the context and return the cached handle. If opening throws, the field stays
     * null and the next call tries again.
     */
    public SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            DBHelper dbHelper = new DBHelper(context);
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public String getEdmVersion() {
        return edmVersion;
    }

    public void setEdmVersion(String edmVersion) {
        this.edmVersion = edmVersion;
    }

    public Integer getRepoNoticeTime() {
        return repoNoticeTime;
    }

    public void setRepoNoticeTime(Integer repoNoticeTime) {
        this.repoNoticeTime = repoNoticeTime;
    }

    /**
     * 菜单是否存在，menu_id 为 -1 时匹配第一个菜单
     */
    public boolean IsMenuExist(int menu_id, boolean only_valid) {

        // The first menu whose id matches decides the result; with menu_id -1, that is the first
        // menu in the list. For example, with menus [id 5 type 1, id 5 type 0], IsMenuExist(5,
        // true) returns false, because the first match is not type 0 and the scan stops there.
        if (jsMenus != null) {
            for (int i = 0; i < jsMenus.size(); i++) {

                JsMenu menu = jsMenus.get(i);

                if (menu.getId() == menu_id || menu_id == -1) {
                    //判断是否要只找正常状态的菜单
                    if (!only_valid || menu.getFunction_type() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检测menu是否存在并修改那名称
     *
     * @param menu
     * @return
     */
    public boolean checkMenuExistAndChangeName(JsMenu menu, boolean only_valid) {
        // Unlike IsMenuExist, a match with a nonzero function_type does not end the search when
        // only_valid is true; the scan moves on. For example, with menus [id 5 type 1, id 5 type 0
        // named "A"], the second menu is found, its name and function text are copied into the
        // argument, and the result is true.
        if (jsMenus != null) {
            for (int i = 0; i < jsMenus.size(); i++) {

                JsMenu menuItem = jsMenus.get(i);

                if (menuItem.getId() == menu.getId() || menu.getId() == -1) {
                    //判断是否要只找正常状态的菜单
                    if (!only_valid) {
                        return true;
                    }
                    if (menuItem.getFunction_type() == 0) {
                        // Copies the name and function text from the stored menu into the caller's
                        // object, so the caller sees the server's current text.
                        menu.setMenuname(menuItem.getMenuname());
                        menu.setFunction_text(menuItem.getFunction_text());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as getMenuByID, but returns null when jsMenus has not been set.
     */
    public JsMenu getMenu(int menu_id) {
        if (jsMenus != null) {
            for (int i = 0; i < jsMenus.size(); i++) {

                JsMenu menu = jsMenus.get(i);

                if (menu.getId() == menu_id) {
                    return jsMenus.get(i);
                }
            }
        }

        return null;
    }

    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    public boolean isRentMode() {
        return isRentMode;
    }

    public void setRentMode(boolean isRentMode) {
        this.isRentMode = isRentMode;
    }

    /**
     * Returns null until FillGlobalParam runs with a non-null argument; after that it is at least
     * "".
     */
    public String getDevice_sn_param() {
        return device_sn_param;
    }

    public void setDevice_sn_param(String device_sn_param) {
        this.device_sn_param = device_sn_param;
    }


    /**
     * Declared after its accessors, which Java allows.
     */
    private String device_sn_param; //设备SN参数

    public String getApp_login_page_sys_name() {
        return app_login_page_sys_name;
    }

    public void setApp_login_page_sys_name(String app_login_page_sys_name) {
        this.app_login_page_sys_name = app_login_page_sys_name;
    }

    public boolean getIs_enable_safe_keyboard() {
        return is_enable_safe_keyboard;
    }

    public void setIs_enable_safe_keyboard(boolean is_enable_safe_keyboard) {
        this.is_enable_safe_keyboard = is_enable_safe_keyboard;
    }

    public boolean getIs_hide_device_state() {
        return is_hide_device_state;
    }

    public void setIs_hide_device_state(boolean is_hide_device_state) {
        this.is_hide_device_state = is_hide_device_state;
    }

    public void setSupportSpecialEquipmentModel(boolean value) {
        model_special_equipment = value;
    }

    public boolean getSupportSpecialEquipmentModel() {
        return model_special_equipment;
    }

    /**
     * Always 3, because dev_type is a final field set to that value.
     */
    public int getDevType() {
        return dev_type;
    }

    /**
     * 是否启用设备收还
     *
     * @return
     */
    public boolean geSupportModelEquipmentReturn() {
        return model_equipment_return;
    }

    public void setSupportModelEquipmentReturn(boolean value) {
        model_equipment_return = value;
    }


    /**
     * 是否启动日常点检
     *
     * @return
     */
    public boolean getSupportModelDailySpotCheck() {
        return model_daily_spot_check;
    }

    public void setSupportModelDailySpotCheck(boolean value) {
        model_daily_spot_check = value;
    }

    /**
     * 是否启动异常明细
     *
     * @return
     */
    public boolean getSupportModel_abnormal() {
        return model_abnormal;
    }

    public void setSupportModel_abnormal(boolean value) {
        model_abnormal = value;
    }

    /**
     * 是否启动签名
     *
     * @return
     */
    public boolean getSupportSign() {
        return model_sign;
    }

    public void setSupportSign(boolean value) {
        model_sign = value;
    }


    /**
     * 是否启动离线点检
     *
     * @return
     */
    public boolean getOffline_daily_check() {
        return offline_daily_check;
    }

    public void setOffline_daily_check(boolean value) {
        offline_daily_check = value;
    }

    /**
     * 是否启用拍照上传
     *
     * @return
     */
    public boolean getApp_photo_upload() {
        return app_photo_upload;
    }

    public void setApp_photo_upload(boolean value) {
        app_photo_upload = value;
    }

    /**
     * 图片上传质量
     *
     * @return
     */
    public int getApp_global_photo_upload_quality() {
        return app_global_photo_upload_quality;
    }

    /**
     * getCompressQuality uses this value only for photos larger than the compression threshold.
     */
    public void setApp_global_photo_upload_quality(int value) {
        app_global_photo_upload_quality = value;
    }

    /**
     * NFC是否默认开启
     *
     * @return
     */
    public boolean getIs_nfc_enable_default() {
        return is_nfc_enable_default;
    }

    public void setIs_nfc_enable_default(boolean value) {
        is_nfc_enable_default = value;
    }

    public int getApp_global_photo_upload_compress_lower() {
        return app_global_photo_upload_compress_lower;
    }

    /**
     * The threshold is in kilobytes, because getCompressQuality compares it with
     * FileUtil.getFileSizeKB.
     */
    public void setApp_global_photo_upload_compress_lower(int value) {
        app_global_photo_upload_compress_lower = value;
    }

    /**
     * The CIM flag, IP and port are set only by callers of these setters.
     */
    public boolean getUseCIM() {
        return isUseCIM;
    }

    public void setUseCIM(boolean value) {
        isUseCIM = value;
    }

    public String getCIMPushIP() {
        return CIMPushIP;
    }

    public void setCIMPushIP(String value) {
        CIMPushIP = value;
    }

    public int getCIMPushPort() {
        return CIMPushPort;
    }

    public void setCIMPushPort(int value) {
        CIMPushPort = value;
    }

    /**
     * The file path is the only input taken from this call. All settings are read from the shared
     * instance, not from this object.
     */
    public int getCompressQuality(String file_path) {

        // Unboxed by the if below. getApp_photo_upload returns a primitive boolean, so the unboxed
        // value is never null.
        Boolean uploadStatus = GlobalData.getInstance().getApp_photo_upload();
        int compressQuality = GlobalData.getInstance().getApp_global_photo_upload_quality();
        // Reaches _instance directly. This is non-null here because getInstance has already run
        // twice above.
        int app_global_photo_upload_compress_lower = GlobalData._instance.getApp_global_photo_upload_compress_lower();

        // The file size is measured in KB so it can be compared with the KB threshold.
        int image_file_size = FileUtil.getFileSizeKB(file_path);
        if (uploadStatus) {
            // Only photos larger than the threshold use the configured quality; others keep full
            // quality. With the defaults (threshold 256, quality 60), a 300 KB file gives 60,
            // while a 200 KB or exactly 256 KB file gives 100, because the comparison is strict.
            compressQuality = image_file_size > app_global_photo_upload_compress_lower ? compressQuality : 100;
        } else {
            // When photo upload is off, the quality is fixed at 60 regardless of file size or
            // settings.
            compressQuality = 60;
        }
        return compressQuality;
    }

    public boolean isAlways_show_offline_patrol() {
        return always_show_offline_patrol;
    }

    public void setAlways_show_offline_patrol(boolean always_show_offline_patrol) {
        this.always_show_offline_patrol = always_show_offline_patrol;
    }

    /**
     * 是否启用点检任务
     *
     * @return
     */
    public boolean isSpot_task_enable() {
        return spot_task_enable;
    }

    public void setSpot_task_enable(boolean spot_task_enable) {
        this.spot_task_enable = spot_task_enable;
    }

    /**
     * 是否启用点检计划
     *
     * @return
     */
    public boolean isSpot_plan_enable() {
        return spot_plan_enable;
    }

    public void setSpot_plan_enable(boolean spot_plan_enable) {
        this.spot_plan_enable = spot_plan_enable;
    }

    public boolean isStk_inventory_tabs_enable() {
        return stk_inventory_tabs_enable;
    }

    public void setStk_inventory_tabs_enable(boolean stk_inventory_tabs_enable) {
        this.stk_inventory_tabs_enable = stk_inventory_tabs_enable;
    }

    /***
     * 获取是否开启离线巡检、维修的数据
     */
    public boolean getIs_enable_offline_maintenance() {
        return is_enable_offline_maintenance;
    }

    public void setIs_enable_offline_maintenance(boolean is_enable_offline_maintenance) {
        this.is_enable_offline_maintenance = is_enable_offline_maintenance;
    }

    public boolean getIs_enable_gps() {
        return is_enable_gps;
    }

    public void setIs_enable_gps(boolean is_enable_gps) {
        this.is_enable_gps = is_enable_gps;
    }

    public boolean getIs_remember_password() {
        return is_remember_password;
    }

    public void setIs_remember_password(boolean is_remember_password) {
        this.is_remember_password = is_remember_password;
    }

    public boolean isAbnormal_level() {
        return abnormal_level;
    }

    public void setAbnormal_level(boolean abnormal_level) {
        this.abnormal_level = abnormal_level;
    }

    public boolean getIs_disabled_sex_name() {
        return is_disabled_sex_name;
    }

    public void setIs_disabled_sex_name(boolean is_disabled_sex_name) {
        this.is_disabled_sex_name = is_disabled_sex_name;
    }

    /**
     * True for any mask above 0. For example, 8 turns IM login on even though none of the three
     * platform bits is set.
     */
    public Boolean getIs_enable_im_auth_login() {
        return is_enable_im_auth_login > IM_AUTH_NULL;
    }

    /**
     * Bit test. For example, mask 5 gives 5 & 1 = 1, which is true; mask 2 gives 0, which is
     * false.
     */
    public Boolean getIs_enable_WeCom_login() {
        return (is_enable_im_auth_login & IM_AUTH_WECOM) == IM_AUTH_WECOM;
    }

    /**
     * Mask 5 gives 5 & 2 = 0, which is false; mask 6 gives 2, which is true.
     */
    public Boolean getIs_enable_Ding_login() {
        return (is_enable_im_auth_login & IM_AUTH_DING) == IM_AUTH_DING;
    }

    /**
     * Mask 5 gives 5 & 4 = 4, which is true; mask 3 gives 0, which is false.
     */
    public Boolean getIs_enable_Feishu_login() {
        return (is_enable_im_auth_login & IM_AUTH_FEISHU) == IM_AUTH_FEISHU;
    }

    /**
     * Stores the raw number without checks. The bit helpers above read it on each call.
     */
    public void setIs_enable_im_auth_login(int value) {
        is_enable_im_auth_login = value;
    }

    public String getWecom_App_id() {
        return wecom_app_id;
    }

    public void setWecom_App_id(String value) {
        wecom_app_id = value;
    }

    public String getWecom_Agent_id() {
        return wecom_agent_id;
    }

    public void setWecom_Agent_id(String value) {
        wecom_agent_id = value;
    }

    public String getWecom_Schema() {
        return wecom_schema;
    }

    public void setWecom_Schema(String value) {
        wecom_schema = value;
    }

    public String getDing_app_id() {
        return ding_app_id;
    }

    public void setDing_app_id(String value) {
        ding_app_id = value;
    }

    public String getDing_crop_id() {
        return ding_crop_id;
    }

    public void setDing_crop_id(String value) {
        ding_crop_id = value;
    }

    public String getDing_agent_id() {
        return ding_agent_id;
    }

    public void setDing_agent_id(String value) {
        ding_agent_id = value;
    }

    public String getFeishu_app_id() {
        return feishu_app_id;
    }

    public void setFeishu_app_id(String value) {
        feishu_app_id = value;
    }

    public String getVosk_model_download_url() {
        return vosk_model_download_url;
    }

    /**
     * Joins ApiUtil.getServerUrl() and the stored path exactly as they are, with no separator
     * added or removed.
     */
    public String getVosk_model_download_url_full() {
        String api_url = ApiUtil.getServerUrl();
        return api_url + vosk_model_download_url;
    }

    public void setVosk_model_download_url(String value) {
        vosk_model_download_url = value;
    }

    /**
     * Set only when the WeCom bit is on in FillGlobalParam; otherwise it is null or keeps an older
     * value.
     */
    public String getQiye_type() {
        return qiye_type;
    }

    public void setQiye_type(String value) {
        qiye_type = value;
    }

    /**
     * Set only when the Ding bit (2) is on.
     */
    public String getDd_type() {
        return dd_type;
    }


    public void setDd_type(String value) {
        dd_type = value;
    }

    /**
     * Set only when the Feishu bit (4) is on.
     */
    public String getFeishu_type() {

        return feishu_type;
    }

    public void setFeishu_type(String value) {
        feishu_type = value;
    }


}

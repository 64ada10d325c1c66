/*
 * Holds four string settings read from a JSON object: login and welcome background values, each
 * paired with an md5 field; fill is the only builder, and plain getters and setters expose each
 * field.
 */
package cn.valdafen.edm2.bean;

import net.sf.json.JSONObject;

public class SysGobleParam {
    /**
     * Fields start null and stay null unless fill or a setter assigns them.
     */
    private String app_login_bg_md5;
    private String app_welcome_bg;
    private String app_welcome_bg_md5;
    private String app_login_bg;


    /**
     * Copies each of the four keys only when present, so a key missing from the input leaves its
     * field null; for example {"app_welcome_bg":"x"} yields an object whose other three getters
     * return null.
     */
    public static SysGobleParam fill(JSONObject mJsonObject) {
        SysGobleParam sysGobleParam = new SysGobleParam();
        if (mJsonObject.containsKey("app_login_bg_md5")) {
            sysGobleParam.setApp_login_bg_md5(mJsonObject.getString("app_login_bg_md5"));
        }
        if (mJsonObject.containsKey("app_welcome_bg")) {
            sysGobleParam.setApp_welcome_bg(mJsonObject.getString("app_welcome_bg"));
        }
        if (mJsonObject.containsKey("app_welcome_bg_md5")) {
            sysGobleParam.setApp_welcome_bg_md5(mJsonObject.getString("app_welcome_bg_md5"));
        }
        if (mJsonObject.containsKey("app_login_bg")) {
            sysGobleParam.setApp_login_bg(mJsonObject.getString("app_login_bg"));
        }
        return sysGobleParam;
    }

    public String getApp_login_bg_md5() {
        return app_login_bg_md5;
    }

    public void setApp_login_bg_md5(String app_login_bg_md5) {
        this.app_login_bg_md5 = app_login_bg_md5;
    }

    public String getApp_welcome_bg() {
        return app_welcome_bg;
    }

    public void setApp_welcome_bg(String app_welcome_bg) {
        this.app_welcome_bg = app_welcome_bg;
    }

    public String getApp_welcome_bg_md5() {
        return app_welcome_bg_md5;
    }

    public void setApp_welcome_bg_md5(String app_welcome_bg_md5) {
        this.app_welcome_bg_md5 = app_welcome_bg_md5;
    }

    public String getApp_login_bg() {
        return app_login_bg;
    }

    public void setApp_login_bg(String app_login_bg) {
        this.app_login_bg = app_login_bg;
    }
}

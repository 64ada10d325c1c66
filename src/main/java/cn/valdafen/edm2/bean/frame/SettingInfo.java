/*
 * Keeps app settings. The server address and the language are stored in static fields, so every
 * SettingInfo object shares them. The unit number belongs to a single object, normally the one
 * returned by getInstance.
 */
package cn.valdafen.edm2.bean.frame;

public class SettingInfo {
    public  static SettingInfo _instance;
    //1.服务器地址
    private static String serverAddr="";
    private static String language="zh_CN";

    private String unitNo="";
    public String getServerAddr() {
        return serverAddr;
    }
    /**
     * This is an instance method, but it writes the static field, so the new address is visible
     * through every instance.
     */
    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }
    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        SettingInfo.language = language;
    }

    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call.
     */
    public static SettingInfo getInstance(){
        if(_instance==null){
            _instance=new SettingInfo();
        }
        return _instance;
    }

    public String getUnitNo() {
        return unitNo;
    }
    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }
}

/*
 * A lazily created singleton holds the per-session login fields. The unit number lives in a static
 * field outside the instance, with static accessors, so it is shared no matter which instance is
 * used.
 */
package cn.valdafen.edm2.bean;

/**
 * 当前登录会话：令牌、账号、通信密钥等，由 SharedPreUtil.syncLogonInfo 与登录流程填写。
 * 单位号(unit_id)为静态值，全局共用。
 */
public class UserLogonInfo {
    private static UserLogonInfo _instance;
    /**
     * Static and never null: setUnitNo turns null into "".
     */
    private static String unitNo = "";

    private String token = "";
    private String account = "";
    private String password = "";
    private String authKey = "";
    private String channelId = "";
    private int devType;
    private boolean isRememberPass;
    /**
     * A boxed Boolean that starts as false. The setter takes a primitive, so this field never
     * becomes null through it.
     */
    private Boolean needEncrypt = false;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized UserLogonInfo getInstance() {
        if (_instance == null) {
            _instance = new UserLogonInfo();
        }
        return _instance;
    }

    public static String getUnitNo() {
        return unitNo;
    }

    public static void setUnitNo(String unitNo) {
        UserLogonInfo.unitNo = unitNo == null ? "" : unitNo;
    }

    public static boolean IsValidUnitNo() {
        // Any non-empty value counts as valid, including whitespace such as " ".
        return !unitNo.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setIsRememberPass(boolean isRememberPass) {
        this.isRememberPass = isRememberPass;
    }

    public Boolean getNeedEncrypt() {
        return needEncrypt;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }
}

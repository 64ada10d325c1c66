/*
 * Stores the app's login, push, language, device and history settings as key-value pairs in
 * Android shared preferences. Each method opens the private preferences file by name, then either
 * reads a value with a default or writes through an editor and commits synchronously. Account,
 * password and auth key are encrypted with AESUtils, each under a key made by encrypting its own
 * constant with AES_KEY. The three results are kept together as one dash-joined value, which
 * syncLogonInfo splits and decrypts back into a UserLogonInfo. Histories are stored as a count
 * plus numbered text entries, which getHistoryList, addOneHistory and delOneHistory keep
 * contiguous.
 */
package cn.valdafen.edm2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.valdafen.edm2.bean.UserLogonInfo;
import cn.valdafen.edm2.bean.frame.SettingInfo;
import cn.valdafen.edm2.utils.DES.AESUtils;

import java.util.ArrayList;

//shared操作
public class SharedPreUtil {
	private static String SHARED_NAME = "LoginInfo";//帐号配置
	private static String SHARED_NAME_SETTING = "LoginInfo";//设置配置

	/**
	 * ACCOUNT, PASSWORD and AUTHKEY are never stored themselves; each is encrypted with AES_KEY to
	 * form the key for its own field, so changing any of them makes credentials saved earlier
	 * undecryptable.
	 */
	private static String ACCOUNT = "1E2D94C2E53A417898ED4A2BC2A56675";
	private static String PASSWORD = "605A9557CCCBC6700B35380CEDA18EB7";
	private static String AUTHKEY = "2d6de74ce7c0cee32239b7a22583c2ad";
	/**
	 * Selectors passed to GetEn and GetDe; any other value makes both return an empty string.
	 */
	private static int typeEN_account = 1;
	private static int typeEN_password = 2;
	private static int typeEN_authkey = 3;
	private static String AES_KEY = "E8DFE21D-D5D2-4BF6-8047-0258473A8AE5";

	/**
	 * Preference key names; renaming one leaves values already saved under the old name unread.
	 */
	private static String TOKEN="token";
	private static String IS_LOGIN_IN="isLoginIn";
	private static String DEV_TYPE = "devType";
	private static String DARK_SIDE = "darkside";
	private static String PUSH_TOKEN = "pushToken";
	private static String PUSH_TYPE = "pushType";
	private static String IP="ip";
	private static String WELCOME_PIC="welcomepic";
	private static String IS_REMEMBER_PASS = "isRememberPass";
	private static String COMPRESS = "compress";
	private static String SYS_GOBLE_PARAM = "SysGobleParam";
	private static String NFC = "nfc";
	private static String CHECK_UPDATE_STATE = "checkupdatestate";
	private static String CHECK_LAST_REFUSE = "checklastrefuse";
	private static String DATA2_NAME = "data2.name";

	private static String LANGUAGE = "language";
	private static String LANGUAGE_CODE = "language_code";

	private static String SETTING_ITEM_SERVER_ADDR = "server_addr";
	private static String SETTING_ITEM_UNIT_NO = "unit_no";

	private static String ZC_BLUETOOTH_DEVICE = "zc-bluetooth-device";

	private static String INSPECTION_DEVICE_TYPE = "Inspection-device-type";
	private static String BRAND_PUSH_TOKEN = "brandpushToken";

	//用户账号、密码解码
	private static String GetDe(String sValue,int type){
		// Decrypts one stored part with the same derived key GetEn used for that type; the derived
		// key is rebuilt on every call by encrypting the type's constant with AES_KEY.
		if(type==typeEN_account){
			return AESUtils.decrypt(sValue,AESUtils.encrypt(ACCOUNT, AES_KEY));
		}
		else if(type==typeEN_password){
			return AESUtils.decrypt(sValue,AESUtils.encrypt(PASSWORD, AES_KEY));
		}
		else if(type==typeEN_authkey){
			return AESUtils.decrypt(sValue,AESUtils.encrypt(AUTHKEY, AES_KEY));
		}
		return "";
	}
	private static String GetEn(String sValue,int type){
		// Mirror of GetDe: a value must be decrypted with the same type it was encrypted with, or
		// the derived key will not match.
		if(type==typeEN_account){
			return AESUtils.encrypt(sValue,AESUtils.encrypt(ACCOUNT, AES_KEY));
		}
		else if(type==typeEN_password){
			return AESUtils.encrypt(sValue,AESUtils.encrypt(PASSWORD, AES_KEY));
		}
		else if(type==typeEN_authkey){
			return AESUtils.encrypt(sValue,AESUtils.encrypt(AUTHKEY, AES_KEY));
		}
		return "";
	}

	//设置登陆信息
	public static void SetLoginInfo(Context context, String sToken,int nDevType,String nAccount,String nPwd,String nAuthKey,boolean nIsLoginIn){
		// Token, device type, login flag and the combined credentials go into one editor and one
		// commit, so they are written together.
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putInt(DEV_TYPE, nDevType);
		editor.putString(TOKEN, sToken);
		editor.putBoolean(IS_LOGIN_IN, nIsLoginIn);
		String sAccount = GetEn(nAccount, typeEN_account);
		String sPassword = GetEn(nPwd, typeEN_password);
		String sAuthKey = GetEn(nAuthKey, typeEN_authkey);
		// The three ciphertexts are joined with '-', and syncLogonInfo splits on '-'; e.g. parts
		// A, B and C are stored as A-B-C, so the round trip holds only while no part contains a
		// dash.
		editor.putString(DARK_SIDE, sAccount+'-'+sPassword+'-'+sAuthKey);
		// Deletes any plain account and password keys so that only the combined encrypted value
		// remains.
		editor.remove("account");
		editor.remove("password");
		editor.commit();
	}
	//设置登陆信息
	public static void SetLoginInfo(Context context, String sToken,int nDevType,boolean nIsLoginIn){
		// Updates only token, device type and login flag, leaving stored credentials untouched.
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putInt(DEV_TYPE, nDevType);
		editor.putString(TOKEN, sToken);
		editor.putBoolean(IS_LOGIN_IN, nIsLoginIn);
		editor.commit();
	}
	//清空登陆信息
	public static void ClearLoginInfo(Context context){
		// Removes token and device type only; the login flag, credentials and remember-password
		// flag stay, so getLoginIn can still return true afterward.
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.remove(DEV_TYPE);
		editor.remove(TOKEN);
		editor.commit();
	}
	//加载用户登陆信息
	public static void syncLogonInfo(Context context,UserLogonInfo sUserLogonInfo){
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		String sToken = s_Preferences.getString(TOKEN,"");
		// Missing keys fall back to an empty token and device type 0.
		int nDevType = s_Preferences.getInt(DEV_TYPE,0);
		String sDarkSize = s_Preferences.getString(DARK_SIDE,"");
		String sAccount="";
		String sPassword="";
		String sAuthKey="";
		// An empty stored value leaves all three fields empty. Two parts decrypt account and
		// password and leave the auth key empty; e.g. "A-B" gives no auth key, while "A-B-C" also
		// decrypts C. One part decrypts nothing, and four or more parts decrypt only the first
		// two.
		if(!sDarkSize.isEmpty()){
			String[] sarray = sDarkSize.split("[-]");
			if(sarray.length>=2){
				sAccount = GetDe(sarray[0],typeEN_account);
				sPassword = GetDe(sarray[1],typeEN_password);
				if(sarray.length == 3) {
					sAuthKey = GetDe(sarray[2], typeEN_authkey);
				}
			}
		}
		boolean nIsRememberPass = s_Preferences.getBoolean(IS_REMEMBER_PASS,false);
		if(s_Preferences == null)
			return;
		sUserLogonInfo.setToken(sToken);
		sUserLogonInfo.setDevType(nDevType);
		sUserLogonInfo.setAccount(sAccount);
		sUserLogonInfo.setPassword(sPassword);
		sUserLogonInfo.setIsRememberPass(nIsRememberPass);
		sUserLogonInfo.setAuthKey(sAuthKey);
		// needEncrypt is only ever set to true here; when no auth key is stored, the object's
		// existing value is left as it was.
		if(sAuthKey!=null&&!sAuthKey.isEmpty())
		{
			sUserLogonInfo.setNeedEncrypt(true);
		}
	}
	public static boolean getLoginIn(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getBoolean(IS_LOGIN_IN,false);
	}

	public static String getPushToken(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getString(PUSH_TOKEN,"");
	}

	public static void setPushToken(Context context, String pushToken) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(PUSH_TOKEN, pushToken);
		editor.commit();
	}

	public static String getBrandPushToken(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getString(BRAND_PUSH_TOKEN,"");
	}

	public static void setBrandPushToken(Context context, String pushToken) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(BRAND_PUSH_TOKEN, pushToken);
		editor.commit();
	}

	public static int getPushType(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getInt(PUSH_TYPE,0);
	}

	public static void setPushType(Context context, int pushType) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putInt(PUSH_TYPE, pushType);
		editor.commit();
	}

	public static String GetLogonIP(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getString(IP,"");
	}

	public static void SetLogonIP(Context context, String sIP) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(IP, sIP);
		editor.commit();
	}

	public static String GetWelcomePic(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getString(WELCOME_PIC,"");
	}

	public static void SetWelcomePic(Context context, String sWelcomePic) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(WELCOME_PIC, sWelcomePic);
		editor.commit();
	}
	/** 是否记住密码**/

	public static boolean IsRememberPass(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getBoolean(IS_REMEMBER_PASS,false);
	}

	public static void SetIsRememberPass(Context context, boolean nIsRememberPass) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putBoolean(IS_REMEMBER_PASS, nIsRememberPass);
		editor.commit();
	}

	/** 设置界面**/
	public static void	SetSettingInfo(Context context, String sServerAddr){
		// Writes only the server address and leaves any stored unit number as it was.
		SharedPreferences s_Preferences= context.getSharedPreferences(SHARED_NAME_SETTING, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(SETTING_ITEM_SERVER_ADDR, sServerAddr);
		editor.commit();
	}

	public static void	SetSettingInfo(Context context, SettingInfo sSettingInfo){
		// Both values are taken from the object as they are and committed together.
		SharedPreferences s_Preferences= context.getSharedPreferences(SHARED_NAME_SETTING, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(SETTING_ITEM_SERVER_ADDR, sSettingInfo.getServerAddr());
		editor.putString(SETTING_ITEM_UNIT_NO, sSettingInfo.getUnitNo());
		editor.commit();
	}

	public static void	ClearSettingInfo(Context context){
		// Removes the server address but keeps the unit number.
		SharedPreferences s_Preferences= context.getSharedPreferences(SHARED_NAME_SETTING, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.remove(SETTING_ITEM_SERVER_ADDR);
		editor.commit();
	}

	//加载设置信息
	public static boolean GetSettingInfo(Context context,SettingInfo sSettingInfo){
		// Reads through SHARED_NAME, not SHARED_NAME_SETTING; it sees what SetSettingInfo wrote
		// because both constants hold the same file name. Missing keys become empty strings, and
		// the method returns true after filling the object.
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		String sServerAddr = s_Preferences.getString(SETTING_ITEM_SERVER_ADDR,"");
		String sUnitNo = s_Preferences.getString(SETTING_ITEM_UNIT_NO,"");
		if(s_Preferences == null)
			return false;
		sSettingInfo.setServerAddr(sServerAddr);
		sSettingInfo.setUnitNo(sUnitNo);
		return true;
	}

	public static boolean isCompress(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		// Compression counts as on when it has never been set.
		return s_Preferences.getBoolean(COMPRESS, true);
	}

	public static void setCompress(Context context, boolean nCompress) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putBoolean(COMPRESS, nCompress);
		editor.commit();
	}
	public static boolean isNFC(Context context) {
		// The global default-enable flag overrides the stored choice, so setNFC(false) has no
		// visible effect while that flag is set.
		if(GlobalData.getInstance().getIs_nfc_enable_default()) {
			return true;
		}

		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getBoolean(NFC, false);
	}

	public static void setNFC(Context context, boolean nfc) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putBoolean(NFC, nfc);
		editor.commit();
	}

	public static int getUpdateState(Context context,String mac) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		// Each device gets its own key by appending mac to the prefix; a device never stored reads
		// as state 0.
		return s_Preferences.getInt(CHECK_UPDATE_STATE+mac,0);
	}

	public static void setUpdateState(Context context, String mac,int state) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putInt(CHECK_UPDATE_STATE+mac, state);
		editor.commit();
	}
	public static String getLastRefuseTime(Context context,String macAddress) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getString(CHECK_LAST_REFUSE+macAddress,"");
	}

	public static void setLastRefuseTime(Context context, String macAddress) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		// Stores the current time text from DateUtil rather than a caller value; getLastRefuseTime
		// returns an empty string for a device with no stored entry.
		editor.putString(CHECK_LAST_REFUSE+macAddress, DateUtil.getNowTime());
		editor.commit();
	}
	public static String getData2Name(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getString(DATA2_NAME,"");
	}

	public static void setData2Name(Context context, String data2Name) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(DATA2_NAME, data2Name);
		editor.commit();
	}

	public static String getSysGobleParam(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getString(SYS_GOBLE_PARAM,"");
	}

	public static void setSysGobleParam(Context context, String sysGobleParam) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(SYS_GOBLE_PARAM, sysGobleParam);
		editor.commit();
	}

	public static String getLanguage(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		// Defaults to the simplified Chinese display name, as getLanguage_code defaults to
		// "zh_CN", when nothing was saved.
		return s_Preferences.getString(LANGUAGE,"中文（简体）");
	}

	public static void setLanguage(Context context, String language) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(LANGUAGE, language);
		editor.commit();
	}

	public static String getLanguage_code(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getString(LANGUAGE_CODE,"zh_CN");
	}

	public static void setLanguage_code(Context context, String language_code) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(LANGUAGE_CODE, language_code);
		editor.commit();
	}

	public static String getLanguageVersion(Context context,String language) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		// The language string itself is the key, so it shares the file's key space with every
		// other entry; a language value equal to an existing key such as "ip" would read that
		// entry.
		return s_Preferences.getString(language,"");
	}

	public static void setLanguageVersion(Context context, String language,String version) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putString(language, version);
		editor.commit();
	}

	public static ArrayList<String> getHistoryList(Context context,String history) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		// Entries live under history+"_Count" and history+"_Text"+i; e.g. history "search" with
		// two entries uses search_Count=2, search_Text0 and search_Text1.
		int nCnt = s_Preferences.getInt(history+"_Count",0);
		// Returns null, not an empty list, when the count is 0 or missing, so callers must check
		// for null.
		if(nCnt > 0)
		{
			ArrayList<String> arrHistory = new ArrayList<String>();
			for(int i = 0;i < nCnt;i++) {
				String sOne = s_Preferences.getString(history + "_Text" + i, "");
				sOne = sOne.trim();
				// Blank or missing slots are dropped, so the list can be shorter than the stored
				// count.
				if(!sOne.isEmpty())
				{
					arrHistory.add(sOne);
				}
			}
			return arrHistory;
		}
		else
		{
			return null;
		}
	}

	public static Boolean addOneHistory(Context context,String history,String abord) {
		// Input is trimmed first; a blank value is rejected with false and nothing is written.
		abord = abord.trim();
		if(abord.isEmpty())
		{
			return false;
		}
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		//先获取当前历史记录列表
		ArrayList<String> arrHistory = getHistoryList(context,history);
		if(arrHistory != null && arrHistory.size() > 0)
		{
			//遍历是否已存在同名记录
			for(String sOne : arrHistory)
			{
				// Matching ignores case, so "Abc" counts as present when "abc" is stored, and true
				// is returned without writing.
				if(sOne.equalsIgnoreCase(abord))
				{
					//已存在同名 返回成功
					return true;
				}
			}
			//插入记录
			int nCnt = arrHistory.size()+1;
			// Appends at index size and raises the count; e.g. with two entries the new text goes
			// to _Text2 and _Count becomes 3.
			editor.putInt(history+"_Count",nCnt);
			editor.putString(history+"_Text"+arrHistory.size(),abord);
			editor.commit();
		}
		else
		{
			//从无记录开始插入
			editor.putInt(history+"_Count",1);
			// Starts a fresh list at slot 0 with count 1.
			editor.putString(history+"_Text0",abord);
			editor.commit();
		}
		return true;
	}

	public static Boolean delOneHistory(Context context, String history, String key) {
		// Trims the key and rejects a blank one with false; otherwise returns true whether or not
		// a match was found.
		key = key.trim();
		if(key.isEmpty())
		{
			return false;
		}
		ArrayList<String> arrHistory = getHistoryList(context,history);
		int nCurCnt = 0;
		if(arrHistory != null && arrHistory.size() > 0) {
			for (int i = 0;i < arrHistory.size();i++)
			{
				// Only the first case-insensitive match is removed, because the loop breaks after
				// rewriting.
				if(arrHistory.get(i).equalsIgnoreCase(key))
				{
					//该条要删除
					SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = s_Preferences.edit();
					nCurCnt = arrHistory.size()-1;
					editor.putInt(history+"_Count",nCurCnt);
					//其余记录前移，保持下标连续
					arrHistory.remove(i);
					// Rewrites every remaining entry from slot 0, then deletes the last slot,
					// which is no longer used; e.g. deleting b from [a, b, c] stores a and c in
					// _Text0 and _Text1, removes _Text2 and sets the count to 2.
					for (int j = 0; j < arrHistory.size(); j++)
					{
						editor.putString(history+"_Text"+j, arrHistory.get(j));
					}
					editor.remove(history+"_Text"+nCurCnt);
					editor.commit();
					break;
				}
			}
		}
		return true;
	}

	public static int getInspectionDeviceType(Context context) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		return s_Preferences.getInt(INSPECTION_DEVICE_TYPE,0);
	}

	public static void setInspectionDeviceType(Context context, int type) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		editor.putInt(INSPECTION_DEVICE_TYPE, type);
		editor.commit();
	}

	public static String getInspectionDevices(Context context, int type) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		String retStr = "";
		// Both branches read the same key, so the stored device string is returned for any type.
		if(type == 0)
		{
			retStr = s_Preferences.getString(ZC_BLUETOOTH_DEVICE, "");
		}
		else
		{
			retStr = s_Preferences.getString(ZC_BLUETOOTH_DEVICE, "");
		}
		return retStr;
	}

	public static void setInspectionDevices(Context context, int type, String sJsonStr) {
		SharedPreferences s_Preferences = context.getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = s_Preferences.edit();
		// The type is saved for every value, but the device string is written only for type 0.
		editor.putInt(INSPECTION_DEVICE_TYPE, type);
		if(type == 0)
		{
			editor.putString(ZC_BLUETOOTH_DEVICE, sJsonStr);
		}
		editor.commit();
	}
}

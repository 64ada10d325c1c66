/*
 * Holds shared string keys for Intent extras and result markers, plus integer codes for login
 * device types, server error states and a low-power threshold.
 */
package cn.valdafen.edm2.utils;

public class Constant {
	public final static String EXTRA_TID="tid";//TID号
	public final static String EXTRA_OPERATION_TYPE="isInOperation";//是否属于操作，如新增、修改、删除、报废、出入库等。
	public final static String EXTRA_IS_NFC_BIND="isNFCBind";//是否是绑定NFC
	public final static String EXTRA_IS_NFC_ENABLE="isNFCEnable";//是否支持 NFC
	public final static String EXTRA_IS_UHF_BIND="isUhfBind";//是否是绑定UHF
	public final static String EXTRA_SCAN_RESULT="extra_string";//扫描结果
	public final static String EXTRA_IS_LOGIN="isLogin";//返回登录是否成功
	public final static String EXTRA_IS_UPLOAD="isUpload";//设备保养结束是否已提交
	/**
	 * Holds the same text "-1" as RECORD_CANCLE, so the two are told apart only by where they are
	 * checked.
	 */
	public final static String UPLOAD_RECORD_FAILD="-1";//上传保养数据失败
	public final static String RECORD_CANCLE="-1";//取消保养
	public final static String REFRESH_H5="refreshh5";//刷新h5

	//登录设备类型
	public final static int DEVICE_TYPE_WEB = 1;
	public final static int DEVICE_TYPE_PC = 2;
	public final static int DEVICE_TYPE_ANDROID = 3;
	public final static int DEVICE_TYPE_IOS = 4;
	public final static int DEVICE_TYPE_WP = 5;
	public final static int DEVICE_TYPE_PDA = 6;
	public final static int DEVICE_TYPE_QIYE = 7;
	public final static int DEVICE_TYPE_DINGDING = 8;
	public final static int DEVICE_TYPE_FEISHU = 9;

	/**
	 * ERROR_OK is 0 and ERROR_RELOGIN is 2; no code for 1 is defined here.
	 */
	public final static int ERROR_OK=0;
	public final static int ERROR_RELOGIN=2;

	public final static int low_power_soc=10;//低功耗模式，此值以下将拒绝开启RFID模块，或使用最小功耗执行。
}

/*
 * Detects whether a barcode scan service is present and which commands, broadcast actions and
 * extra keys it supports, then sends command broadcasts to it. Each public method passes its
 * context to getBwScanCondition. On the first call, that method builds one shared BwScanCondition
 * from system properties and the service package's versionCode, and every later call reuses it.
 * The isActionSupported, isExtraKeySupported and isCombinationSupported checks compare that cached
 * state against version thresholds and scanner-type prefixes. On a match, the caller gets the
 * action or key name back, or a broadcast is sent; otherwise it gets null or nothing is sent.
 */
package com.renbeto.infrared.www.bw;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BwScanApi {

    private static final String TAG = "BwScanApi";

    /**
     * Property keys read through getPropertyReflect: the first is parsed as the integer API
     * version, the second is kept as the raw scanner type string, and the third is consulted only
     * on an emulator when no installed package version was found.
     */
    private static final String SYS_PROP_KEY_BW_SCAN_VERSION = "ro.scanservice.ver";
    private static final String SYS_PROP_KEY_SCANNER_TYPE = "persist.sys.scan.type";
    private static final String SYS_PROP_KEY_EMULATOR_SCAN_VERSION = "sys.emu.scanservice.ver";

    /**
     * The no-scanner marker makes checkSupportCondition report no scanner, and getScannerType
     * returns it for a null context. The prefixes are matched case-sensitively with startsWith.
     */
    private static final String SCANNER_TYPE_NO_SCANNER = "DEF_SCAN";
    private static final String SCANNER_TYPE_1D_PREFIX = "1D_";
    private static final String SCANNER_TYPE_2D_PREFIX = "2D_";
    private static final String SCANNER_TYPE_EXT_PREFIX = "EXT_";

    /**
     * Only API version 2 maps to a service package name in getPackageName; version 1 and any other
     * value yield no package.
     */
    private static final int SCAN_API_VER_1_INT = 1;
    private static final int SCAN_API_VER_2_INT = 2;

    private static final String PACKAGE_NAME_FOR_SCAN_API_VER_2 = "com.bw.scanservice";

    /**
     * Result codes of checkSupportCondition, tested in this order: null context, negative API
     * version, any API version other than 2, missing or marker scanner type, and otherwise 0.
     */
    public static final int CONDITION_UNKNOWN_ERROR = -1;

    public static final int CONDITION_SYSTEM_NOT_SUPPORT_SCAN_API = -2;

    public static final int CONDITION_SCAN_API_VER_NOT_MATCHED = -3;

    public static final int CONDITION_DEVICE_FOUND_NO_SCANNER = -4;

    public static final int CONDITION_SUPPORT_DETECT = 0;

    /**
     * Minimum service versionCodes; each check passes when the cached service version is greater
     * than or equal to the level, e.g. 95 is needed before stop-scan is allowed.
     */
    private static final int SERVICE_VER_LEVEL_A = 1;

    private static final int SERVICE_VER_LEVEL_B = 69;

    private static final int SERVICE_VER_LEVEL_C = 95;

    private static final int SERVICE_VER_LEVEL_D = 131;

    private static final int SERVICE_VER_LEVEL_E = 173;

    private static final int SERVICE_VER_LEVEL_F = 185;

    /**
     * Commands broadcast to the service by sendCommonCmd.
     */
    private static final String ACTION_SCAN_ENABLE = "com.android.scanservice.scan.on";

    private static final String ACTION_START_SCAN = "com.android.scanservice.scan.button.down";

    private static final String ACTION_STOP_SCAN = "com.android.scanservice.scan.button.up";

    private static final String ACTION_SCAN_DISABLE = "com.android.scanservice.scan.off";

    private static final String ACTION_GET_PARAM_REQUEST = "com.android.scanservice.get_param_request";

    private static final String ACTION_SET_PARAM_REQUEST = "com.android.scanservice.set_param_request";

    private static final String ACTION_FACTORY_RESET = "com.android.scanservice.factory.reset";

    /**
     * Broadcast actions a caller would listen for; the getActionX methods return these names only
     * when the cached service supports them.
     */
    private static final String ACTION_SCAN_SUCCESS = "com.android.scanservice.scancontext";

    private static final String ACTION_SCAN_TIMEOUT = "com.android.scanservice.scancontext_timeout";

    private static final String ACTION_SCAN_CANCELED = "com.android.scanservice.scancontext_canceled";

    private static final String ACTION_GET_PARAM_FEEDBACK = "com.android.scanservice.get_param_feedback";

    private static final String ACTION_SET_PARAM_FEEDBACK = "com.android.scanservice.set_param_feedback";

    /**
     * Every command broadcast carries the sender's package name under this key.
     */
    private static final String EXTRA_KEY_PACKAGE_NAME = "package_name";

    private static final String EXTRA_KEY_SCAN_TEXT = "Scan_context";

    private static final String EXTRA_KEY_BYTE_ARRAY = "bytearray_content";

    private static final String EXTRA_KEY_BARCODE_TYPE = "Scan_type";

    private static final String EXTRA_KEY_STRING_TOKEN = "string_token";

    private static final String EXTRA_KEY_DEPEND_ON_SYSTEM = "depend_on_system";

    private static final String EXTRA_KEY_START_TIMESTAMP = "start_timestamp";

    private static final String EXTRA_KEY_SET_PARAM_RESULT = "set_param_result";

    private static final String EXTRA_KEY_GET_PARAM_RESULT = "get_param_result";

    private static final String EXTRA_KEY_GET_PARAM_KEY_LIST = "get_param_key_list";

    private static final String EXTRA_KEY_SET_PARAM_KEY_LIST = "set_param_key_list";

    public static final int GET_PARAM_RESULT_FAILURE_UNKNOWN_ERROR = -1;

    public static final int GET_PARAM_RESULT_SUCCESS = 0;

    public static final int SET_PARAM_RESULT_FAILURE_UNKNOWN_ERROR = -1;

    public static final int SET_PARAM_RESULT_FAILURE_TOKEN_INVALID = -2;

    public static final int SET_PARAM_RESULT_SUCCESS = 0;

    /**
     * Built once, on the first call that has a non-null context, and then reused for all later
     * calls whatever context they pass. Property or package changes after that point are not
     * picked up.
     */
    private static BwScanCondition sCondition = null;

    /**
     * Guards the lazy creation of sCondition so concurrent first calls build only one condition.
     */
    private static final Object CONDITION_LOCK = new Object();

    /**
     * Returns the first failing condition, e.g. API property "2" with scanner type "DEF_SCAN"
     * gives -4, while API property "1" gives -3 regardless of scanner type.
     */
    public static int checkSupportCondition(Context context) {
        if (context == null) {
            Log.e(TAG, "checkSupportCondition: context = null");
            return CONDITION_UNKNOWN_ERROR;
        }
        BwScanCondition condition = getBwScanCondition(context);
        int scanApiVer = condition.getScanApiVer();
        if (scanApiVer < 0) {
            Log.w(TAG, "checkSupportCondition: system not support scan api");
            return CONDITION_SYSTEM_NOT_SUPPORT_SCAN_API;
        }
        if (scanApiVer != SCAN_API_VER_2_INT) {
            Log.w(TAG, "checkSupportCondition: scan api ver not matched");
            return CONDITION_SCAN_API_VER_NOT_MATCHED;
        }
        String scannerType = condition.getScannerType();
        // Null, empty and the no-scanner marker all count as no scanner; getPropertyReflect
        // already turns an empty property into null.
        if (scannerType == null || TextUtils.isEmpty(scannerType) || SCANNER_TYPE_NO_SCANNER.equals(scannerType)) {
            Log.w(TAG, "checkSupportCondition: device found no scanner");
            return CONDITION_DEVICE_FOUND_NO_SCANNER;
        }
        return CONDITION_SUPPORT_DETECT;
    }

    /**
     * Returns the cached package versionCode, or the emulator property value, or -1 when neither
     * is found. A null context also yields -1, the same number as a missing version.
     */
    public static int getServiceVer(Context context) {
        if (context == null) {
            Log.e(TAG, "getServiceVer: context = null");
            return CONDITION_UNKNOWN_ERROR;
        }
        BwScanCondition condition = getBwScanCondition(context);
        return condition.getServiceVer();
    }

    /**
     * Can return null when the scanner-type property is unset or empty.
     */
    public static String getScannerType(Context context) {
        if (context == null) {
            Log.e(TAG, "getScannerType: context = null");
            return SCANNER_TYPE_NO_SCANNER;
        }
        BwScanCondition condition = getBwScanCondition(context);
        return condition.getScannerType();
    }

    /**
     * Enable, start and disable are accepted for any service version, so they are sent whenever
     * the context is non-null.
     */
    public static void enableScanner(Context context) {
        sendCommonCmd(context, ACTION_SCAN_ENABLE);
    }

    public static void startScan(Context context) {
        sendCommonCmd(context, ACTION_START_SCAN);
    }

    /**
     * Dropped unless the service version is at least 95.
     */
    public static void stopScan(Context context) {
        sendCommonCmd(context, ACTION_STOP_SCAN);
    }

    public static void disableScanner(Context context) {
        sendCommonCmd(context, ACTION_SCAN_DISABLE);
    }

    /**
     * Sends a bare request carrying only the package name extra; it needs service version 69 or
     * later.
     */
    public static void sendGetParamRequest(Context context) {
        sendCommonCmd(context, ACTION_GET_PARAM_REQUEST);
    }

    /**
     * The caller's intent is changed in place: any action it had is replaced with the get-param
     * request, and the key list is added before the support check runs.
     */
    public static void sendGetParamRequest(Context context, Intent setParamIntent, ArrayList<String> keyList) {
        if (setParamIntent == null) {
            Log.e(TAG, "sendGetParamRequest: intent = null");
            return;
        }
        setParamIntent.setAction(ACTION_GET_PARAM_REQUEST);
        setParamIntent.putExtra(EXTRA_KEY_GET_PARAM_KEY_LIST, keyList);
        sendCommonCmd(context, setParamIntent);
    }

    /**
     * Adds the key list and the token to the caller's intent and replaces its action. The
     * broadcast is sent only if the service version is at least 69.
     */
    public static void sendSetParamRequest(Context context, Intent setParamIntent, ArrayList<String> keyList, String token) {
        if (setParamIntent == null) {
            Log.e(TAG, "sendSetParamRequest: intent = null");
            return;
        }
        setParamIntent.setAction(ACTION_SET_PARAM_REQUEST);
        setParamIntent.putExtra(EXTRA_KEY_SET_PARAM_KEY_LIST, keyList);
        setParamIntent.putExtra(EXTRA_KEY_STRING_TOKEN, token);
        sendCommonCmd(context, setParamIntent);
    }

    /**
     * Copies every entry of changeList into the caller's intent as top-level extras instead of
     * using a key list and token.
     */
    public static void sendSetParamRequest(Context context, Intent setParamIntent, Bundle changeList) {
        if (setParamIntent == null) {
            Log.e(TAG, "sendSetParamRequest: intent = null");
            return;
        }
        setParamIntent.setAction(ACTION_SET_PARAM_REQUEST);
        setParamIntent.putExtras(changeList);
        sendCommonCmd(context, setParamIntent);
    }

    /**
     * Requires service version 69 or later, like the parameter requests.
     */
    public static void sendFactoryReset(Context context) {
        sendCommonCmd(context, ACTION_FACTORY_RESET);
    }

    /**
     * Each action getter returns its constant or null. For example, with service version 80 this
     * one returns null because 80 < 95, while getActionScanTimeout returns its name unless the
     * scanner type starts with 1D_.
     */
    public static String getActionStopScan(Context context) {
        return getAction(context, ACTION_STOP_SCAN);
    }

    public static String getActionScanSuccess(Context context) {
        return getAction(context, ACTION_SCAN_SUCCESS);
    }

    public static String getActionScanTimeout(Context context) {
        return getAction(context, ACTION_SCAN_TIMEOUT);
    }

    public static String getActionScanCanceled(Context context) {
        return getAction(context, ACTION_SCAN_CANCELED);
    }

    public static String getActionGetParamRequest(Context context) {
        return getAction(context, ACTION_GET_PARAM_REQUEST);
    }

    public static String getActionGetParamFeedback(Context context) {
        return getAction(context, ACTION_GET_PARAM_FEEDBACK);
    }

    public static String getActionSetParamRequest(Context context) {
        return getAction(context, ACTION_SET_PARAM_REQUEST);
    }

    public static String getActionSetParamFeedback(Context context) {
        return getAction(context, ACTION_SET_PARAM_FEEDBACK);
    }

    /**
     * The scan text and byte array keys are always returned for a non-null context. The
     * barcode-type key is returned only for a scanner type starting with 2D_, and the result keys
     * and token need version 69.
     */
    public static String getExtraKeyScanText(Context context) {
        return getExtraKey(context, EXTRA_KEY_SCAN_TEXT);
    }

    public static String getExtraKeyByteArray(Context context) {
        return getExtraKey(context, EXTRA_KEY_BYTE_ARRAY);
    }

    public static String getExtraKeyBarcodeType(Context context) {
        return getExtraKey(context, EXTRA_KEY_BARCODE_TYPE);
    }

    public static String getExtraKeyStringToken(Context context) {
        return getExtraKey(context, EXTRA_KEY_STRING_TOKEN);
    }

    public static String getExtraKeyGetParamResult(Context context) {
        return getExtraKey(context, EXTRA_KEY_GET_PARAM_RESULT);
    }

    public static String getExtraKeySetParamResult(Context context) {
        return getExtraKey(context, EXTRA_KEY_SET_PARAM_RESULT);
    }

    /**
     * These keys depend on the action they arrive with. The start timestamp needs version 131 on
     * scan success and 173 on scan timeout, and depend-on-system needs 185 on either get-param
     * action; any other action gives null.
     */
    public static String getExtraKeyStartTimestamp(Context context, String action) {
        return getExtraKeyForAction(context, action, EXTRA_KEY_START_TIMESTAMP);
    }

    public static String getExtraKeyDependOnSystem(Context context, String action) {
        return getExtraKeyForAction(context, action, EXTRA_KEY_DEPEND_ON_SYSTEM);
    }

    /**
     * Returns the same string it was given when supported, so callers can compare with equals
     * against received actions.
     */
    private static String getAction(Context context, String action) {
        if (context == null) {
            Log.e(TAG, "getAction: context = null");
            return null;
        }
        BwScanCondition condition = getBwScanCondition(context);
        if (!isActionSupported(condition, action)) {
            return null;
        }
        return action;
    }

    /**
     * Goes through isExtraKeySupported, which rejects keys missing from its switch, including
     * depend-on-system.
     */
    private static String getExtraKey(Context context, String extraKey) {
        if (context == null) {
            Log.e(TAG, "getExtraKey: context = null");
            return null;
        }
        BwScanCondition condition = getBwScanCondition(context);
        if (!isExtraKeySupported(condition, extraKey)) {
            return null;
        }
        return extraKey;
    }

    /**
     * Goes through isCombinationSupported instead of isExtraKeySupported, so the answer depends on
     * the action as well as the service version.
     */
    private static String getExtraKeyForAction(Context context, String action, String extraKey) {
        if (context == null) {
            Log.e(TAG, "getExtraKeyForAction: context = null");
            return null;
        }
        BwScanCondition condition = getBwScanCondition(context);
        if (!isCombinationSupported(condition, action, extraKey)) {
            return null;
        }
        return extraKey;
    }

    /**
     * The target package is resolved before the support check. When the API version is not 2, the
     * package is null and the broadcast goes out without a package restriction.
     */
    private static void sendCommonCmd(Context context, String action) {
        if (context == null) {
            Log.e(TAG, "sendCommonCmd: context = null");
            return;
        }
        BwScanCondition condition = getBwScanCondition(context);
        String bwScanServicePkg = getPackageName(condition);
        if (!isActionSupported(condition, action)) {
            return;
        }
        Intent intent = new Intent(action);
        if (bwScanServicePkg != null) {
            intent.setPackage(bwScanServicePkg);
        }
        intent.putExtra(EXTRA_KEY_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The action is read from the intent itself, so an intent without an action fails
     * isActionSupported and is not sent. The public callers reject a null intent before this point
     * because it is dereferenced here.
     */
    private static void sendCommonCmd(Context context, Intent intent) {
        if (context == null) {
            Log.e(TAG, "sendCommonCmd: context = null");
            return;
        }
        BwScanCondition condition = getBwScanCondition(context);
        String bwScanServicePkg = getPackageName(condition);
        String action = intent.getAction();
        if (!isActionSupported(condition, action)) {
            return;
        }
        if (bwScanServicePkg != null) {
            intent.setPackage(bwScanServicePkg);
        }
        intent.putExtra(EXTRA_KEY_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Creation happens inside the lock, so a thread that arrives during initialization waits and
     * then receives the same instance.
     */
    private static BwScanCondition getBwScanCondition(Context context) {
        synchronized (CONDITION_LOCK) {
            if (sCondition == null) {
                sCondition = initBwScanCondition(context);
            }
            return sCondition;
        }
    }

    /**
     * The steps must run in this order: getPackageName reads the API version stored on the
     * condition, so setScanApiVer has to come before the package lookup.
     */
    private static BwScanCondition initBwScanCondition(Context context) {
        BwScanCondition condition = new BwScanCondition();
        // Stays -1 when the property is missing or not a plain integer, e.g. "2.0" fails to parse,
        // leaving -1, so checkSupportCondition returns -2.
        int scanApiVerNum = -1;
        String apiVerString = getPropertyReflect(SYS_PROP_KEY_BW_SCAN_VERSION);
        if (apiVerString == null || TextUtils.isEmpty(apiVerString)) {
            Log.e(TAG, "initBwScanCondition: missing apiVerString");
        } else {
            Log.i(TAG, "initBwScanCondition: apiVerString = " + apiVerString);
            try {
                scanApiVerNum = Integer.parseInt(apiVerString);
            } catch (NumberFormatException e) {
            }
        }
        condition.setScanApiVer(scanApiVerNum);
        // The package manager stays null for a null context, which skips the version lookup and
        // leaves the service version at -1 unless the emulator fallback supplies one.
        PackageManager pm = null;
        if (context != null) {
            pm = context.getPackageManager();
        }
        int serviceVerNum = -1;
        String bwScanServicePkg = getPackageName(condition);
        Log.i(TAG, "initBwScanCondition: pkg = " + bwScanServicePkg);
        if (pm != null && bwScanServicePkg != null) {
            try {
                // A missing package throws NameNotFoundException, which is caught below and keeps
                // the version at -1.
                PackageInfo packageInfo = pm.getPackageInfo(bwScanServicePkg, PackageManager.GET_CONFIGURATIONS);
                if (packageInfo != null) {
                    serviceVerNum = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "initBwScanCondition: service pkg not found");
            }
        }
        // The emulator property is used only when no installed package version was found. A
        // non-numeric value leaves -1.
        if (serviceVerNum < 0 && isEmulator()) {
            Log.d(TAG, "initBwScanCondition: emulator");
            String emulatorVerNumString = getPropertyReflect(SYS_PROP_KEY_EMULATOR_SCAN_VERSION);
            if (emulatorVerNumString != null) {
                try {
                    serviceVerNum = Integer.parseInt(emulatorVerNumString);
                } catch (NumberFormatException e) {
                }
            }
        }
        Log.i(TAG, "initBwScanCondition: serviceVerNum = " + serviceVerNum);
        condition.setServiceVer(serviceVerNum);
        // Stored as-is, including null when the property is unset or empty; the type checks below
        // treat null as neither 1D nor 2D.
        String scannerType = getPropertyReflect(SYS_PROP_KEY_SCANNER_TYPE);
        Log.i(TAG, "initBwScanCondition: scannerType = " + scannerType);
        condition.setScannerType(scannerType);
        return condition;
    }

    /**
     * Actions in the first case group pass at once. The rest set a minimum version and, for
     * timeout and canceled, a 1D restriction. For example, version 80 with type "1D_X" passes the
     * timeout version check (80 >= 69) but is then refused as 1D.
     */
    private static boolean isActionSupported(BwScanCondition condition, String action) {
        if (condition == null) {
            Log.e(TAG, "isActionSupported: condition = null");
            return false;
        }
        if (action == null) {
            Log.e(TAG, "isActionSupported: action = null");
            return false;
        }
        int serviceVer = condition.getServiceVer();
        String scannerType = condition.getScannerType();
        // Every case that reaches the checks below assigns targetVer, so the -1 default matters
        // only as a starting value.
        int targetVer = -1;
        boolean invalidType = false;
        switch (action) {
            case ACTION_SCAN_ENABLE:
            case ACTION_START_SCAN:
            case ACTION_SCAN_DISABLE:
            case ACTION_SCAN_SUCCESS:
                return true;
            case ACTION_STOP_SCAN:
                targetVer = SERVICE_VER_LEVEL_C;
                invalidType = false;
                break;
            case ACTION_GET_PARAM_REQUEST:
            case ACTION_SET_PARAM_REQUEST:
            case ACTION_FACTORY_RESET:
            case ACTION_GET_PARAM_FEEDBACK:
            case ACTION_SET_PARAM_FEEDBACK:
                targetVer = SERVICE_VER_LEVEL_B;
                invalidType = false;
                break;
            case ACTION_SCAN_TIMEOUT:
            case ACTION_SCAN_CANCELED:
                targetVer = SERVICE_VER_LEVEL_B;
                invalidType = isScanner1D(scannerType);
                break;
            default:
                Log.e(TAG, "isActionSupported: unknown action = " + action);
                return false;
        }
        // The version check runs before the type check, so an old service is reported as too old
        // even for a 1D scanner.
        if (serviceVer < targetVer) {
            Log.w(TAG, "isActionSupported: service ver too old , serviceVer = " + serviceVer + " , targetVer = " + targetVer);
            return false;
        }
        if (invalidType) {
            Log.w(TAG, "isActionSupported: action not support , action = " + action + " , for 1D type scanner");
            return false;
        }
        return true;
    }

    /**
     * The barcode-type key keeps targetVer at -1, so it passes the version check even when the
     * version is unknown (-1) and depends only on a 2D_ scanner type.
     */
    private static boolean isExtraKeySupported(BwScanCondition condition, String extraKey) {
        if (condition == null) {
            Log.e(TAG, "isExtraKeySupported: condition = null");
            return false;
        }
        if (extraKey == null) {
            Log.e(TAG, "isExtraKeySupported: extraKey = null");
            return false;
        }
        int serviceVer = condition.getServiceVer();
        String scannerType = condition.getScannerType();
        int targetVer = -1;
        boolean invalidType = false;
        // Keys not listed here, such as depend-on-system, fall to default and are refused; they
        // are only reachable through isCombinationSupported.
        switch (extraKey) {
            case EXTRA_KEY_PACKAGE_NAME:
            case EXTRA_KEY_BYTE_ARRAY:
            case EXTRA_KEY_SCAN_TEXT:
                return true;
            case EXTRA_KEY_BARCODE_TYPE:
                invalidType = !isScanner2D(scannerType);
                break;
            case EXTRA_KEY_START_TIMESTAMP:
                targetVer = SERVICE_VER_LEVEL_D;
                break;
            case EXTRA_KEY_SET_PARAM_RESULT:
            case EXTRA_KEY_GET_PARAM_RESULT:
            case EXTRA_KEY_STRING_TOKEN:
                targetVer = SERVICE_VER_LEVEL_B;
                break;
            default:
                Log.e(TAG, "isExtraKeySupported: unknown extraKey = " + extraKey);
                return false;
        }
        if (serviceVer < targetVer) {
            Log.w(TAG, "isExtraKeySupported: service ver too old , serviceVer = " + serviceVer + " , targetVer = " + targetVer);
            return false;
        }
        if (invalidType) {
            return false;
        }
        return true;
    }

    /**
     * Only two extra keys are handled; any other key logs an unknown combination and returns
     * false.
     */
    private static boolean isCombinationSupported(BwScanCondition condition, String action, String extraKey) {
        if (condition == null) {
            Log.e(TAG, "isCombinationSupported: condition = null");
            return false;
        }
        if (action == null) {
            Log.e(TAG, "isCombinationSupported: action = null");
            return false;
        }
        if (extraKey == null) {
            Log.e(TAG, "isCombinationSupported: extraKey = null");
            return false;
        }
        int serviceVer = condition.getServiceVer();
        String scannerType = condition.getScannerType();
        // The start timestamp on scan success defers to isExtraKeySupported's version-131 check,
        // while on scan timeout it needs the higher level of 173.
        if (EXTRA_KEY_START_TIMESTAMP.equals(extraKey)) {
            if (ACTION_SCAN_SUCCESS.equals(action)) {
                return isExtraKeySupported(condition, extraKey);
            }
            if (ACTION_SCAN_TIMEOUT.equals(action)) {
                if (serviceVer >= SERVICE_VER_LEVEL_E) {
                    return true;
                }
                return false;
            }
            return false;
        } else if (EXTRA_KEY_DEPEND_ON_SYSTEM.equals(extraKey)) {
            if (ACTION_GET_PARAM_FEEDBACK.equals(action)) {
                if (serviceVer >= SERVICE_VER_LEVEL_F) {
                    return true;
                }
                return false;
            }
            if (ACTION_GET_PARAM_REQUEST.equals(action)) {
                if (serviceVer >= SERVICE_VER_LEVEL_F) {
                    return true;
                }
                return false;
            }
            return false;
        }
        Log.e(TAG, "isCombinationSupported: unknown combination , action = " + action + " , extraKey = " + extraKey);
        return false;
    }

    /**
     * A null type is not 1D, so a missing scanner type never blocks timeout or canceled actions.
     */
    private static boolean isScanner1D(String scannerType) {
        if (scannerType == null) {
            return false;
        }
        return scannerType.startsWith(SCANNER_TYPE_1D_PREFIX);
    }

    /**
     * A null or non-2D type makes the barcode-type key unavailable.
     */
    private static boolean isScanner2D(String scannerType) {
        if (scannerType == null) {
            return false;
        }
        return scannerType.startsWith(SCANNER_TYPE_2D_PREFIX);
    }

    /**
     * Checks model, device and fingerprint for three exact casings only, so a mixed casing such as
     * "EmUlator" is not recognised.
     */
    private static boolean isEmulator() {
        if (Build.MODEL != null && (Build.MODEL.contains("Emulator") || Build.MODEL.contains("emulator") || Build.MODEL.contains("EMULATOR"))) {
            return true;
        }
        if (Build.DEVICE != null && (Build.DEVICE.contains("Emulator") || Build.DEVICE.contains("emulator") || Build.DEVICE.contains("EMULATOR"))) {
            return true;
        }
        if (Build.FINGERPRINT != null && (Build.FINGERPRINT.contains("Emulator") || Build.FINGERPRINT.contains("emulator") || Build.FINGERPRINT.contains("EMULATOR"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for every API version except 2, which leaves command broadcasts without a
     * target package and skips the package version lookup.
     */
    private static String getPackageName(BwScanCondition condition) {
        if (condition == null) {
            Log.e(TAG, "getPackageName: condition = null");
            return null;
        }
        String bwScanServicePkg = null;
        int scanApiVer = condition.getScanApiVer();
        switch (scanApiVer) {
            case SCAN_API_VER_2_INT:
                bwScanServicePkg = PACKAGE_NAME_FOR_SCAN_API_VER_2;
                break;
            case SCAN_API_VER_1_INT:
                Log.e(TAG, "getPackageName: scan api ver too old , scanApiVer = " + scanApiVer);
                break;
            default:
                Log.e(TAG, "getPackageName: unknown scan api ver , scanApiVer = " + scanApiVer);
                break;
        }
        return bwScanServicePkg;
    }

    /**
     * Calls the static get(String) of android.os.SystemProperties through reflection; the receiver
     * argument is ignored for a static method. An empty value and any reflection failure both
     * return null, so callers see null for an unset property.
     */
    private static String getPropertyReflect(String key) {
        try {
            Class<?> osSystem = Class.forName("android.os.SystemProperties");
            if (osSystem == null) {
                Log.e(TAG, "getPropertyReflect: osSystem = null");
                return null;
            }
            Method getTargetMethod = osSystem.getMethod("get", String.class);
            if (getTargetMethod == null) {
                Log.e(TAG, "getPropertyReflect: getTargetMethod = null");
                return null;
            }
            String valueString = (String) getTargetMethod.invoke(osSystem, key);
            if (valueString == null || TextUtils.isEmpty(valueString)) {
                return null;
            }
            Log.d(TAG, key + "=" + valueString);
            return valueString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the detected state with -1, -1 and null meaning unknown. It is filled only inside
     * initBwScanCondition before being stored in sCondition under the lock, and nothing in this
     * file writes to it afterwards.
     */
    private static class BwScanCondition {

        private int mScanApiVer = -1;

        private int mServiceVer = -1;

        private String mScannerType = null;

        public BwScanCondition() {
        }

        public void setScanApiVer(int scanApiVer) {
            mScanApiVer = scanApiVer;
        }

        public int getScanApiVer() {
            return mScanApiVer;
        }

        public void setServiceVer(int serviceVer) {
            mServiceVer = serviceVer;
        }

        public int getServiceVer() {
            return mServiceVer;
        }

        public void setScannerType(String scannerType) {
            mScannerType = scannerType;
        }

        public String getScannerType() {
            return mScannerType;
        }

    }

}

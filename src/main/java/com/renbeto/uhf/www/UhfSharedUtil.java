/*
 * Stores the tag result type in the private UhfConfig preferences file. setResultType writes it
 * synchronously with commit and also updates UhfConstants, while getResultType only reads it and
 * defaults to 1 (TID).
 */
package com.renbeto.uhf.www;

import android.content.Context;
import android.content.SharedPreferences;

public class UhfSharedUtil {
    private static String SHARED_NAME="UhfConfig";
    private static String RESULT_TYPE="resultType";

    public static void setResultType(Context context, int type){
        SharedPreferences sharedPreferences=context.getSharedPreferences(SHARED_NAME, 0);
        SharedPreferences.Editor editor =sharedPreferences.edit();
        editor.putInt(RESULT_TYPE,type);
        editor.commit();
        UhfConstants.setRFIDResultType(type);
    }

    public static int getResultType(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences(SHARED_NAME, 0);
        return sharedPreferences.getInt(RESULT_TYPE,1);
    }
}

package com.fentevo.bharatcourier.SharedPreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All methods use the private "LoginCredentials" file; key names must match those used when the
 * values are written.
 */
public class SharedPreferenceManager {

    /**
     * Only the presence of the "Initialized" key is checked, not its value or whether the other
     * keys exist.
     */
    public static boolean getSharedPreferenceExistence(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.contains("Initialized");
    }

    /**
     * Returns null if no code has been stored.
     */
    public static String getECode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String eCode = sharedPreferences.getString("ECode",null);
        return eCode;
    }

    public static String getEName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String eName = sharedPreferences.getString("EName",null);
        return eName;
    }

    /**
     * This returns an empty string when the key is missing, while every other getter returns null,
     * so callers must test for "" here rather than null.
     */
    public static String getCurrentDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String cDate = sharedPreferences.getString("CDate","");
        return cDate;
    }

    public static String getResult(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String resultType = sharedPreferences.getString("Result",null);
        return resultType;
    }

    public static String getUserPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String userPassword = sharedPreferences.getString("UserPassword",null);
        return userPassword;
    }

    public static String getIMEINo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String imeiNo = sharedPreferences.getString("IMEINo",null);
        return imeiNo;
    }

    public static String getAndroidVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String androidVersion = sharedPreferences.getString("AndroidVersion",null);
        return androidVersion;
    }

    public static String getServerCurrentDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String serverCDate = sharedPreferences.getString("ServerCurrentDate",null);
        return serverCDate;
    }

    /**
     * clear() removes every key in the file, including "Initialized", so
     * getSharedPreferenceExistence returns false afterwards; commit() writes synchronously and its
     * success flag is ignored.
     */
    public static void removeSharedPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}

/*
 * Reads single values from the private "LoginCredentials" preferences file, and can wipe that
 * file. Each static method opens the same file through the given Context, so all of them see the
 * same stored data. Nothing here writes values, so each getter returns its default until a value
 * is stored under its key.
 */
package com.fentevo.bharatcourier.SharedPreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

    /**
     * Returns true only when the key "Initialized" is present, whatever its value, and false again
     * after removeSharedPreference.
     */
    public static boolean getSharedPreferenceExistence(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.contains("Initialized");
    }

    /**
     * Returns null when the key is absent, as every string getter here does except getCurrentDate.
     */
    public static String getECode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("ECode",null);
    }

    public static String getEName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("EName",null);
    }

    /**
     * Returns an empty string rather than null when no date is stored, so callers can compare it
     * without a null check.
     */
    public static String getCurrentDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("CDate","");
    }

    public static String getResult(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Result",null);
    }

    public static String getUserPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("UserPassword",null);
    }

    public static String getIMEINo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("IMEINo",null);
    }

    public static String getAndroidVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("AndroidVersion",null);
    }

    public static String getServerCurrentDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        return sharedPreferences.getString("ServerCurrentDate",null);
    }

    /**
     * Clears every key in the file, "Initialized" included. commit writes synchronously on the
     * calling thread, and its boolean result is ignored.
     */
    public static void removeSharedPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}

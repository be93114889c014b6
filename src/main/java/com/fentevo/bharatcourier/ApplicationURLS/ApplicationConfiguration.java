/*
 * Keeps the per-install device token that identifies this device to the web API.
 */
package com.fentevo.bharatcourier.ApplicationURLS;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentevo.bharatcourier.ApplicationClass.ApplicationClass;

import java.util.UUID;

/**
 * App-wide settings sent to the web API.
 */
public class ApplicationConfiguration {

    /**
     * The token sent in the DeviceToken header: an id made once per install and kept in its own
     * preferences file, so that logging out or the daily reset of the login preferences keeps it.
     */
    public static synchronized String GetToken() {
        SharedPreferences preferences = ApplicationClass.getInstance().getSharedPreferences("AppConfiguration", Context.MODE_PRIVATE);
        String token = preferences.getString("DeviceToken", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is stored before it is returned;
            // synchronized keeps two first callers from making two ids.
            preferences.edit().putString("DeviceToken", token).commit();
        }
        return token;
    }
}

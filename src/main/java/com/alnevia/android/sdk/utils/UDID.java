/*
 * Returns a random UUID that is created on the first call and reused from SharedPreferences after
 * that.
 */
package com.alnevia.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * An id made once per install and kept in the app's preferences.
 */
public class UDID {

    private static final String PREFS_NAME = "floop_udid";
    private static final String KEY_UDID = "udid";

    public String getUDID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            // The new id is returned at once while apply saves it in the background. It stays the
            // same until the app's data is cleared.
            udid = Utils.genUUID();
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }
}

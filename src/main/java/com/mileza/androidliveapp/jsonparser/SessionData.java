package com.mileza.androidliveapp.jsonparser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key to text store shared by the activities and services, kept in the app's preferences. A key
 * that was never set reads as ST_EMPTY.
 */
public class SessionData {

    public static final String ST_EMPTY = "Empty";
    private static final String PREFERENCES_NAME = "SessionData";

    private final SharedPreferences preferences;

    public SessionData(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getObjectAsString(String key) {
        return preferences.getString(key, ST_EMPTY);
    }

    public void setObjectAsString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

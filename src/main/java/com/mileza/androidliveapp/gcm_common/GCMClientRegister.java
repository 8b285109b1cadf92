/*
 * Returns a GCM registration id through a callback. A stored id is reused while the app's version
 * code is unchanged; otherwise it registers again with the sender id and saves the new id together
 * with the current version code. Registration blocks on the network, and on an IOException the
 * handler is never called.
 */
package com.mileza.androidliveapp.gcm_common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device with Google Cloud Messaging once per app version and keeps the
 * registration id in the preferences.
 */
public class GCMClientRegister {

    private static final String TAG = "GCMClientRegister";
    private static final String PREFERENCES_NAME = "GCMClientRegister";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";

    public interface RegistrationCompletedHandler {
        /**
         * isNewRegistration is true only when the id was just received from GCM instead of read
         * from the preferences.
         */
        void onSuccess(String registrationId, boolean isNewRegistration);
    }

    private final Context context;
    private final String senderId;

    public GCMClientRegister(Context context, String senderId) {
        this.context = context;
        this.senderId = senderId;
    }

    /**
     * Blocks while registering: call it off the main thread.
     */
    public void registerIfNeeded(RegistrationCompletedHandler handler) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        // The stored id is reused only if it is non-empty and was saved under the current version
        // code. The MIN_VALUE default is not a real version code, so an id with no stored version
        // leads to a new registration.
        if (!registrationId.isEmpty() && preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) == appVersion()) {
            handler.onSuccess(registrationId, false);
            return;
        }
        try {
            // A network call that blocks the calling thread.
            registrationId = GoogleCloudMessaging.getInstance(context).register(senderId);
        } catch (IOException e) {
            Log.e(TAG, "registration failed", e);
            // Nothing is stored, so the next call tries again.
            return;
        }
        // The id and version are saved together, so an app update makes the version check fail and
        // forces a new registration.
        preferences.edit().putString(PROPERTY_REG_ID, registrationId).putInt(PROPERTY_APP_VERSION, appVersion()).apply();
        handler.onSuccess(registrationId, true);
    }

    private int appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed while it runs, so this exception is not
            // expected.
            throw new IllegalStateException(e);
        }
    }
}

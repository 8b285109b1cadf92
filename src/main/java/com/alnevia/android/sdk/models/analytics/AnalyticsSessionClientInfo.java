/*
 * Gathers device details for analytics payloads: a device id computed once at construction, plus
 * the OS release, hardware model and a fixed "Android" platform label read from Build. toJSON
 * writes all four values. AnalyticsSession uses this output but strips the device id before
 * sending.
 */
package com.alnevia.android.sdk.models.analytics;

import android.content.Context;
import android.os.Build;

import com.alnevia.android.sdk.FloopSDKLogger;
import com.alnevia.android.sdk.FloopSDKManager;
import com.alnevia.android.sdk.utils.UDID;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsSessionClientInfo{

    private static AnalyticsSessionClientInfo deviceInfo = null;
    private static final String JSON_DEVICE_ID = "udid";
    private static final String JSON_OS_VERSION = "osVersion";
    private static final String JSON_PLATFORM = "platform";
    private static final String JSON_HARDWARE_VERSION = "hardwareVersion";
    private String              deviceID;
    private String              osVersion;
    private String              platform ="Android";
    private String              hardwareVersion;

    public AnalyticsSessionClientInfo(Context context) {
        // The id is computed once here and reused by toJSON and toString, while OS version and
        // model are read fresh on each call.
        this.deviceID = new UDID().getUDID(context);
        logger().i(">>>>", "Device ID : " + this.deviceID);
    }


    private String getDeviceInfo() {
        return deviceID;
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getHardwareVersion() {
        return Build.MODEL;
    }

    /**
     * This output includes "udid". AnalyticsSession.getClientInfo removes that key from its copy
     * before nesting the rest.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_DEVICE_ID, deviceID);
        json.put(JSON_OS_VERSION, getOsVersion());
        json.put(JSON_PLATFORM, platform);
        json.put(JSON_HARDWARE_VERSION, getHardwareVersion());
        return json;
    }

    @Override
    public String toString() {
        // Returns just the device id, so string concatenation or logging of this object shows only
        // the id.
        return deviceID;
    }

    private static FloopSDKLogger logger() {
        return FloopSDKManager.sharedInstance().logger();
    }
}

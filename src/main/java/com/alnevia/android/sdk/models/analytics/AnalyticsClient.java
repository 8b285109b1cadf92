/*
 * A payload that pairs the app key with a user id for the "/analyticsClients/" endpoint, built
 * through AnalyticsManagerInterface.
 */
package com.alnevia.android.sdk.models.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client payload that targets the "/analyticsClients/" path.
 */
public class AnalyticsClient implements AnalyticsManagerInterface {

    private static final String API_ENDPOINT = "/analyticsClients/";
    private String appKey;
    private String uid;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put with a null value removes the key, so an unset appKey or uid is left out
        // of the JSON.
        json.put("appKey", appKey);
        json.put("uid", uid);
        return json;
    }

    @Override
    public String getApiEndPoint() {
        return API_ENDPOINT;
    }
}

/*
 * Contract for analytics objects: their JSON payload plus the API path it targets.
 */
package com.alnevia.android.sdk.models.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public interface AnalyticsManagerInterface {
        public JSONObject toJSON()
                throws JSONException;
        public String getApiEndPoint();
}

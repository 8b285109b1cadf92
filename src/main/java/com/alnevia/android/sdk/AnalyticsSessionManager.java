/*
 * Owns one analytics session. Starting it generates a session ID, sends the session record to the
 * backend at once and keeps the ID. Each tracked event is stamped with that ID, a fresh event ID
 * and the current time. Its parameters are reshaped into a list of name/value objects, and the
 * event is added to the queue manager instead of being sent directly.
 */
package com.alnevia.android.sdk;

import com.alnevia.android.sdk.models.analytics.AnalyticsEvent;
import com.alnevia.android.sdk.models.analytics.AnalyticsSession;
import com.alnevia.android.sdk.models.analytics.AnalyticsSessionClientInfo;
import com.alnevia.android.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsSessionManager {

    private static final String TAG = "AnalyticsSessionManager";

    private String sessionID = null;

    /**
     * The returned manager already holds its session ID, so getSessionID is non-null once this
     * returns.
     */
    public static AnalyticsSessionManager startNewSession() {
        AnalyticsSessionManager mgr = new AnalyticsSessionManager();
        mgr.startWithClientState();
        return mgr;
    }


    /**
     * The caught JSONException can only come from toJSON in the log line, since send catches its
     * own exceptions; by then the send has already been issued.
     */
    public void startWithClientState() {
        AnalyticsSession session = newSessionWithClientState();
        try {
            analyticsApiHelper().send(session);
            logger().d(TAG, "analytics session: start: " + session.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private AnalyticsSession newSessionWithClientState() {
        AnalyticsSession session = new AnalyticsSession();
        sessionID = Utils.genUUID();
        session.setUid(sessionID);
        // Client version is left null, while client info comes from the SDK manager.
        session.setClientVersion(null);
        session.setClientInfo(analyticsSessionClientInfo());
        session.setStartDate(new Date());

        return session;
    }

    public void trackEvent(String eventName, String source, String funnelName, HashMap<String, String> parameters) {
        // Stays empty when parameters is null, so the log line shows [] and the event gets no
        // params.
        List<HashMap> adapterParams = new ArrayList<HashMap>();

        AnalyticsEvent event = new AnalyticsEvent();
        event.setUid(Utils.genUUID());
        event.setSessionID(sessionID);
        event.setSource(source);
        event.setEventName(eventName);
        event.setFunnelName(funnelName);
        event.setDate(new Date());

        if (parameters != null) {
            adapterParams = adapterParamsEvent(parameters);
            // For example, {"success":"1"} becomes [{"name":"success","value":"1"}].
            event.setParams(new JSONArray(adapterParams));
        }

        logger().d(TAG, "trackEvent:" + eventName + "; source:" + source + "; funnel:" + funnelName + "; parameters:" + adapterParams);
        try {
            // The event is queued here rather than posted.
            floopSDKQueueManager().add(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares exactly, case-sensitively, against each constant's name; a null funnelName throws.
     */
    private Boolean ensureFunnel(String funnelName) {
        Boolean flag = false;
        for (AnalyticsFunnel v : AnalyticsFunnel.values()) {
            if (funnelName.equals(v.name())) {
                flag = true;
            }
        }
        return flag;
    }


    public String getSessionID() {
        return sessionID;
    }

    /**
     * Builds one map per entry, in the HashMap's unspecified iteration order; keys and values go
     * through string concatenation, so a null becomes "null".
     */
    private ArrayList<HashMap> adapterParamsEvent(HashMap<String, String> hashMap) {
        ArrayList<HashMap> params = new ArrayList<HashMap>();
        Iterator it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("name", pairs.getKey() + "");
            param.put("value", pairs.getValue() + "");
            params.add(param);

        }
        return params;
    }

    private FloopSDKLogger logger() {
        return FloopSDKManager.sharedInstance().logger();
    }


    private AnalyticsSessionClientInfo analyticsSessionClientInfo() {
        return FloopSDKManager.sharedInstance().analyticsSessionClientInfo();
    }

    private final FloopSDKQueueManager floopSDKQueueManager() {
        return FloopSDKManager.sharedInstance().queueManager();
    }

    private AnalyticsApiHelper analyticsApiHelper() {
        return FloopSDKManager.sharedInstance().analyticsApi();
    }

}

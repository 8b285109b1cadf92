/*
 * Front door for analytics tracking. startSessionWithClientState creates a session, stores its ID
 * in the API headers and tracks a start event. Every track method funnels into trackEvent, which
 * drops the event unless the SDK is initialized with an app key and analytics is switched on.
 * Otherwise it hands the event to the current session. SDK events carry the source "sdk" and user
 * events "sdk_user".
 */
package com.alnevia.android.sdk;

import java.util.HashMap;

public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    private static final boolean ANALYTICS_ON = true;
    private static final boolean ANALYTICS_OFF = false;
    private static AnalyticsManager instance = null;
    private AnalyticsSessionManager session;
    private static final String EventSourceSdk = "sdk";
    private static final String EventSourceUser = "sdk_user";

    /**
     * Starts off, so nothing is tracked until setAnalyticsStatus(false) turns it on.
     */
    private boolean analyticsStatus = ANALYTICS_OFF;


    public static AnalyticsManager sharedInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }


    /**
     * Must run before any event passes trackEvent's checks, because session is only assigned here;
     * the sessionStarted event itself is dropped if analytics is still off.
     */
    public void startSessionWithClientState() {
        session = AnalyticsSessionManager.startNewSession();
        floopSDKApiManager().setHeadersAnalyticsID(session.getSessionID());
        trackSdkEvent("sessionStarted", null);
    }


    Boolean getAnalyticsStatus() {
        return analyticsStatus;
    }

    /**
     * The argument means disable: true turns analytics off and false turns it on.
     */
    void setAnalyticsStatus(Boolean disable) {
        if (disable) {
            analyticsStatus = ANALYTICS_OFF;
        } else {
            analyticsStatus = ANALYTICS_ON;
        }
        logger().d(TAG, "analyticsStatus set to=" + analyticsStatus);
    }


    /**
     * Adds "success" as "1" or "0" to the caller's map in place and tracks with that same map; for
     * example, true gives {"success":"1"}.
     */
    public void trackSdkEvent(String eventName, String funnelName, Boolean successInput, HashMap parameters) {
        HashMap newParameters = extendParameters(parameters, successInput);
        trackSdkEvent(eventName, funnelName, newParameters);
    }

    public void trackSdkEvent(String eventName, String funnelName) {
        HashMap parameters = new HashMap();
        trackSdkEvent(eventName, funnelName, parameters);
    }


    public void trackSdkEvent(String eventName, String funnelName, HashMap parameters) {
        // An empty map is passed on as null, so the event carries no params at all rather than an
        // empty list.
        trackEvent(eventName, EventSourceSdk, funnelName, parameters.size() == 0 ? null : parameters);
    }


    public void trackUserEvent(String eventName, String funnelName) {
        trackEvent(eventName, EventSourceUser, funnelName, null);
    }

    /**
     * Unlike trackSdkEvent, an empty map is passed through unchanged.
     */
    public void trackUserEvent(String eventName, String funnelName, HashMap parameters) {
        trackEvent(eventName, EventSourceUser, funnelName, parameters);
    }

    public void trackEvent(String eventName, String source, String funnelName, HashMap parameters) {
        if (FloopSDKStatus.sharedInstance().status() != FloopSDKStatusEnum.FloopSdkStatusInitializedWithAppKey) {
            return;
        }
        if (!analyticsStatus) {
            return;
        }
        session.trackEvent(eventName, source, funnelName, parameters);
    }

    private HashMap extendParameters(HashMap parameters, Boolean successInput) {
        String success = successString(successInput);
        parameters.put("success", success);
        return parameters;
    }

    private String successString(Boolean successInput) {
        return successInput ? "1" : "0";
    }


    private FloopSDKApiManager floopSDKApiManager() {
        return FloopSDKManager.sharedInstance().floopSDKApiManager();
    }

    private FloopSDKLogger logger() {
        return FloopSDKManager.sharedInstance().logger();
    }


}

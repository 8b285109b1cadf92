/*
 * Models one analytics event and converts it to the JSON object stored by the event database and
 * sent to its endpoint. Callers fill fields through setters, then call toJSON. toJSON writes the
 * event's own fields, formats the date in UTC, and nests the session's JSON under "session".
 * getApiEndPoint supplies the path that goes with this object type.
 */
package com.alnevia.android.sdk.models.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent implements AnalyticsManagerInterface {

    /**
     * The date goes out in UTC: 14:00:30.5 local on a UTC+2 device is sent as "12:00:30", with the
     * milliseconds dropped.
     */
    private SimpleDateFormat    dateFormatGmt   = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
    /**
     * Path of the events resource, returned by getApiEndPoint so senders can route this payload
     * without knowing its type.
     */
    private static final String API_ENDPOINT = "/analyticsEvents/";
    private static final String JSON_UID = "uid";
    private static final String JSON_CATEGORY = "category";
    private static final String JSON_DATE = "date";
    private static final String JSON_EVENT_NAME = "eventName";
    private static final String JSON_FUNNEL_NAME = "funnelName";
    private static final String JSON_SESSION_ID = "sessionID";
    private static final String JSON_PARAMS = "params";
    private static final String JSON_SOURCE = "source";
    private static final String JSON_FUNNEL_VARIANT = "funnelVariant";
    private static final String JSON_ANALYTICS_SESSION_OBJECT = "session";
    private String              uid;
    private String              category;
    private Date                date;
    private String              eventName;
    private String              funnelName;
    private String              sessionID;
    /**
     * Free-form extra values, placed into the payload unchanged under "params".
     */
    private JSONArray           params;
    private String              source;
    private String              funnelVariant;
    /**
     * When set, its full JSON (including client info) is nested inside this event's payload.
     */
    private AnalyticsSession    session;

    /**
     * The formatter is per instance and set to UTC here, so every date this event writes uses UTC
     * whatever the device's time zone. The MMM pattern writes the month as an abbreviated name in
     * the default locale.
     */
    public AnalyticsEvent() {
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The date set by setDate, or the current time when none was set.
     */
    public Date getDate() {
        return date != null ? date : new Date();
    }

    public String getEventName() {
        return eventName;
    }

    public String getFunnelName() {
        return funnelName;
    }



    public String getFunnelVariant() {
        return funnelVariant;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSource() {
        return source;
    }

    public JSONArray getParams() {
        return params;
    }

    public AnalyticsSession getSession() {
        return session;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setFunnelName(String funnelName) {
        this.funnelName = funnelName;
    }

    public void setFunnelVariant(String funnelVariant) {
        this.funnelVariant = funnelVariant;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setParams(JSONArray params) {
        this.params = params;
    }

    public void setSession(AnalyticsSession session) {
        this.session = session;
    }


    /**
     * With org.json, putting a null value removes that key, so unset fields are left out of the
     * payload instead of being written as null.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_UID, uid);
        json.put(JSON_CATEGORY, category);
        // Uses getDate, so an event with no date set is stamped with the moment toJSON runs.
        // AnalyticsEventDataBaseHelper.create serializes when storing, which fixes that time in
        // the stored row.
        json.put(JSON_DATE, dateFormatGmt.format(getDate()));
        json.put(JSON_EVENT_NAME, eventName);
        json.put(JSON_FUNNEL_NAME, funnelName);
        json.put(JSON_FUNNEL_VARIANT, funnelVariant);
        json.put(JSON_SESSION_ID, sessionID);
        json.put(JSON_SOURCE, source);
        json.put(JSON_PARAMS, params);
        // The session's toJSON reads its client info, so a session attached here needs
        // setClientInfo called first or serialization fails.
        json.put(JSON_ANALYTICS_SESSION_OBJECT, session != null ? session.toJSON() : null);
        return json;
    }

    @Override
    public String getApiEndPoint() {
        return API_ENDPOINT;
    }
}

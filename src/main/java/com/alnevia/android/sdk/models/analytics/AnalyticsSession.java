/*
 * Models an analytics session and turns it into a JSON payload for its own endpoint. The payload
 * holds uid, client version, a UTC start date, and device info from AnalyticsSessionClientInfo
 * with the device id taken out. The same object can be nested inside an AnalyticsEvent through
 * that class's toJSON.
 */
package com.alnevia.android.sdk.models.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsSession implements AnalyticsManagerInterface {

    /**
     * Uses the same pattern as AnalyticsEvent and is set to UTC in the constructor, so session and
     * event dates share one format.
     */
    private SimpleDateFormat    dateFormatGmt   = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
    private static final String API_ENDPOINT = "/analyticsSessions/";
    private static final String JSON_UID = "uid";
    private static final String JSON_CLIENT_VERSION = "clientVersion";
    private static final String JSON_START_DATE = "startDate";
    private static final String JSON_EVENT = "event";
    private static final String JSON_ANALYTICS_SESSION_CLIENT_STATE_OBJECT = "clientState";
    private static final String JSON_ANALYTICS_SESSION_CLIENT_INFO_OBJECT = "clientInfo";
    private AnalyticsSessionClientInfo clientInfo;
    private String              clientVersion;
    private String              uid;
    private Date                startDate;
    /**
     * Held for callers through getEvents and setEvents; toJSON leaves it out.
     */
    private HashMap             events;

    public AnalyticsSession() {
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * The date set by setStartDate, or the current time when none was set. It goes out in UTC,
     * as AnalyticsEvent's date does.
     */
    public Date getStartDate() {
        return startDate != null ? startDate : new Date();
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public HashMap getEvents() {
        return events;
    }

    public void setEvents(HashMap events) {
        this.events = events;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setClientInfo(AnalyticsSessionClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * Requires setClientInfo to have been called. A fresh JSON object is built and its "udid" key
     * is removed, so session payloads carry OS version, platform and hardware model but no device
     * id.
     */
    private JSONObject getClientInfo() throws JSONException {
        JSONObject client = clientInfo.toJSON();
        client.remove("udid");
        return client;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_UID, uid);
        json.put(JSON_CLIENT_VERSION, getClientVersion());
        // An unset start date falls back to the time of serialization, so it can change between
        // two toJSON calls.
        json.put(JSON_START_DATE, dateFormatGmt.format(getStartDate()));
        json.put(JSON_ANALYTICS_SESSION_CLIENT_INFO_OBJECT, getClientInfo());
        return json;
    }

    @Override
    public String getApiEndPoint() {
        return API_ENDPOINT;
    }
}

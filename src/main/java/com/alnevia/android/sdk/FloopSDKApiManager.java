/*
 * Holds the shared HTTP setup (host, header values, language) and sends GET and POST requests
 * through one static AsyncHttpClient. init must run first: it stores the context used to read the
 * "settings" file, may replace the default host, loads any stored client id and captures the
 * device language. Callers build a header map with getRequestHeaders, turn it into an array with
 * prepareHttpHeaders, encode any body with encodeEntityBody, then call post or get. Those two
 * resolve relative paths against the host plus "/api" and log the headers.
 */
package com.alnevia.android.sdk;

import android.content.Context;

import com.alnevia.android.sdk.utils.FileManager;
import com.alnevia.android.sdk.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FloopSDKApiManager {
    private static final String TAG = "FloopSDKApiManager";

    /**
     * Name of the stored settings file. The "uid" and "name" keys are read from it here, and
     * getFileNameConfig exposes it so callers can read other keys, such as "appID".
     */
    private static final String FILE_NAME_CONFIG = "settings";

    private static final String HEADERS_ACCEPT = "application/json";
    private static final String HEADERS_FP_ANALYTICS_ID = "AnalyticsID";

    private static final String BASE_PATH_API = "api";

    // Shared HttpClient for all request
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    // MARK: headers methods
    private String headersFpClientID = null;
    private String headersFpVersion = null;
    private String headersAnalyticsID = null;
    private String acceptLanguage;
    private String appName = null;

    /**
     * Used until init receives a non-null base URL.
     */
    private String host = "https://api-host.example"; // default value

    private Context context; // required to serialise data to storage

    // MARK: - singleton methods
    private static volatile FloopSDKApiManager instance;

    /**
     * The field is volatile and is checked once without the lock and again inside it, so only one
     * instance is built even when threads race.
     */
    public static FloopSDKApiManager sharedInstance() {
        if (instance == null) {
            synchronized (FloopSDKManager.class) {
                if (instance == null) {
                    instance = new FloopSDKApiManager();
                }
            }
        }

        return instance;
    }

    // MARK: - setup methods
    void init(Context appContext, String baseUrlPath) {

        this.context = appContext;

        // A null base URL leaves the current host unchanged.
        if (baseUrlPath != null) {
            this.host = baseUrlPath;
        }

        // get the uid of your app
        setUpFPClientID();

        // The language is read only here, so a later locale change is not sent until init runs
        // again.
        acceptLanguage = Locale.getDefault().getLanguage();
    }

    private void setUpFPClientID() {
        try {
            // If reading the file throws, the client id header stays unset and getRequestHeaders
            // leaves it out.
            String val = FileManager.get(this.context, FILE_NAME_CONFIG, "uid");// get the floop client data from preference system, if exist

            setHeadersClientID(val);// add val in headers, ignore if val == null
        } catch (Exception e) {
            // ignoring because we have check headersFpClientID before using it
            logger().d(TAG, "no existing client id found for FpClientID");
        }
    }

    // MARK: - public methods
    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
        // Post always treats the url as relative; only get passes full URLs through.
        String absoluteUrl = getAbsoluteUrl(url);

        logger().d(TAG, "post - requested url=" + absoluteUrl);
        debugHeaders(headers);

        asyncHttpClient.post(context, absoluteUrl, headers, entity, contentType, responseHandler);
    }

    public void get(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        String absoluteUrl;

        // urls containing "http" are used as they are
        if (url.contains("http")) {
            absoluteUrl = url;
        } else {
            absoluteUrl = getAbsoluteUrl(url);
        }

        logger().d(TAG, "get - requested url=" + absoluteUrl);
        debugHeaders(headers);

        // The circular-redirect setting goes on the shared client before every GET, so it also
        // applies to every later request made with that client.
        asyncHttpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        asyncHttpClient.get(context, absoluteUrl, headers, params, responseHandler);
    }

    // MARK: - url methods
    String baseApiUrl() {
        return host + "/" + BASE_PATH_API;
    }

    private String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: host H and "/apps/7/" give H + "/api/apps/7/", so relative paths
        // must start with a slash.
        return baseApiUrl() + relativeUrl;
    }

    public StringEntity encodeEntityBody(JSONObject params) {
        // For a POST or PUT request, create a JSON body
        StringEntity entity = null;
        try {
            // Returns null if UTF-8 is unsupported, so callers receive a null entity rather than
            // an exception.
            entity = new StringEntity(params.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return entity;
    }

    public StringEntity encodeEntityBody(ArrayList jsonArray) {
        // For a POST or PUT request, create a JSON body
        StringEntity entity = null;
        try {
            // A JSONException from the conversion is caught as well, and the result is then null.
            JSONArray listJSONArray = Utils.arrayListOfStringToJsonArray(jsonArray);
            entity = new StringEntity(listJSONArray.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

    // Headers
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("Accept", HEADERS_ACCEPT);
        // FP-Version and accept-language are put even when their values are null; the client id
        // and analytics id are added only when set.
        headers.put("FP-Version", getHeadersFpVersion());
        headers.put("accept-language", getAcceptLanguage());

        // Example: app name "Game" gives "Game - " followed by the system http.agent property.
        headers.put("User-Agent", getAppName() + " - " + System.getProperty("http.agent"));

        if (headersFpClientID != null) {
            headers.put("FP-ClientID", headersFpClientID);
        }

        if (headersAnalyticsID != null) {
            headers.put(HEADERS_FP_ANALYTICS_ID, headersAnalyticsID);

            logger().d(TAG, "setDefaultAppHeader: " + HEADERS_FP_ANALYTICS_ID + ":" + headersAnalyticsID);
        }

        return headers;
    }

    private String getAppName() {
        // The name is cached after the first successful read. A throwing read caches "" so the
        // file is not retried; a null result leaves the field null, so the next call reads again.
        if (appName == null) {
            try {
                appName = FileManager.get(this.context, FILE_NAME_CONFIG, "name");
            } catch (Exception e) {
                logger().d(TAG, "no appName available because no file was find in storage");
                appName = "";
            }
        }
        return appName;
    }

    public Header[] prepareHttpHeaders(Map headers) {
        // The array is filled in the map's iteration order, which a HashMap does not fix.
        Header[] headersArray = new Header[headers.size()];
        Map<String, String> headersMap = headers;

        int i = 0;
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            headersArray[i++] = new BasicHeader(entry.getKey(), entry.getValue());
        }

        return headersArray;
    }

    String getHeadersAnalyticsID() {
        return headersAnalyticsID;
    }

    void setHeadersAnalyticsID(String val) {
        headersAnalyticsID = val;
    }

    void setHeadersClientID(String val) {
        this.headersFpClientID = val;
    }

    String getHeadersClientID() {
        return this.headersFpClientID;
    }

    // MARK: getter & setter methods
    String getHeadersFpVersion() {
        return this.headersFpVersion;
    }

    String getAcceptLanguage() {
        return this.acceptLanguage;
    }

    void setHeadersFpVersion(String val) {
        this.headersFpVersion = val;
    }

    String getFileNameConfig() {
        return FILE_NAME_CONFIG;
    }

    String getHost() {
        return host;
    }

    /*
     * CLASS API TOOL METHODS ====================
	 */
    static void debugHeaders(Header[] headers) {
        String[] hds = serializeHeaders(headers);

        logger().d(TAG, "-------- START HEADERS --------");
        for (String hd : hds) {
            logger().d(TAG, "headers: " + hd);
        }
        logger().d(TAG, "-------- END HEADERS --------");
    }

    static String[] serializeHeaders(Header[] headers) {
        if (headers == null) return new String[0];

        // Each header takes two slots, name then value. The index starts at -1 and is
        // pre-incremented, so two headers fill indices 0 to 3.
        String[] rtn = new String[headers.length * 2];

        int i = -1;
        for (Header h : headers) {
            rtn[++i] = h.getName();
            rtn[++i] = h.getValue();
        }

        return rtn;
    }

    // MARK: private handy methods
    private FloopSDKManagerInternal floopSDKManagerInternal() {
        return FloopSDKManager.sharedInstance().floopSDKInternal();
    }

    private static FloopSDKLogger logger() {
        return FloopSDKManager.sharedInstance().logger();
    }

}

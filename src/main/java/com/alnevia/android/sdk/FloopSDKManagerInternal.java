/*
 * Runs the SDK's client sync with the server and applies the result. startWithAppKey stores the
 * context, app key and listener list, sets the status to Initializing, and posts a JSON body with
 * device info and the app key to /syncClient/. A JSONArray success response is split into
 * publisher, app and apiClient objects. These then drive, in order: the analytics flag, the saved
 * config file, the app ID, the client-ID header, the publisher services, the analytics session and
 * a background advertising-ID lookup, before listeners are told of success. On failure the status
 * becomes Failed and every listener gets the status code and a message.
 */
package com.alnevia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alnevia.android.sdk.models.analytics.AnalyticsClient;
import com.alnevia.android.sdk.models.analytics.AnalyticsSessionClientInfo;
import com.alnevia.android.sdk.utils.FileManager;
import com.alnevia.android.sdk.utils.UDID;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FloopSDKManagerInternal {

    private static final String API_ENDPOINT = "/syncClient/";
    private static final String TAG = "FloopSDKManagerInternal";
    private static final String JSON_ROOT = "client";
    private static final String JSON_DEVICE = "device";
    private static final String JSON_APP_KEY = "appKey";
    private static final String JSON_APP_ID = "appID";
    /**
     * Created eagerly when the class loads, so the api field below is captured from
     * FloopSDKManager at that moment and kept for the life of the process.
     */
    private static FloopSDKManagerInternal INSTANCE = new FloopSDKManagerInternal();
    private String appKey = null;
    private Context context = null;
    /**
     * Raw list that the notify methods cast element by element to FloopSDKListener; it stays null
     * until startWithAppKey, so no notify call may run before that.
     */
    private ArrayList observer = null;
    /**
     * Volatile because it is written by the lookup thread in setUpAdvertisingID and read by
     * callers of getAdvertisingID on other threads.
     */
    private volatile String advertisingID = null;

    /**
     * These three are filled only by a successful sync response and stay null before one;
     * setUpClient and its helpers dereference them directly.
     */
    private JSONObject publisher = null;
    private JSONObject apiClient = null;
    private JSONObject app = null;
    private FloopSDKApiManager api = FloopSDKManager.sharedInstance().floopSDKApiManager();

    private FloopSDKManagerInternal() {    }

    public static FloopSDKManagerInternal sharedInstance() {
        return INSTANCE;
    }

    /**
     * Listeners are told Initializing before the request goes out, so the status is already
     * Initializing while the asynchronous call is pending.
     */
    void startWithAppKey(Context context, String appKey, ArrayList observer) {
        this.observer = observer;
        this.context = context;
        this.appKey = appKey;
        onInitializationNotify();
        syncClient();
    }

    /**
     * Runs only from NotInitialized, Failed or InitializedWithNoAppKey, so a second request is
     * never started while one is in flight or after success; it relies on startWithAppKey having
     * set the observer list.
     */
    void reTrySync(){
            if (!floopSDKStatus().isInitializing() && !floopSDKStatus().isInitialized()) {
                onInitializationNotify();
                syncClient();
            }
    }

    void syncClient() {
        setUpAndSync();
    }

    private void setUpAndSync() {
        // The body has the shape {"client": {"device": ..., "appKey": ...}}, built by
        // prepareFloopClientPayload.
        StringEntity httpEntity = prepareRequestBody();
        // specify request body content type header
        httpEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

        // After an earlier success these headers carry the client ID set by setUpFloopClientID;
        // after a 445 failure that ID has been cleared.
        Header[] headers = api.prepareHttpHeaders(api.getRequestHeaders());
        // The post is asynchronous; this method returns at once and the outcome arrives through
        // the handler built by jsonHttpResponse.
        api.post(null, API_ENDPOINT, headers, httpEntity, "application/json", jsonHttpResponse());
    }

    private StringEntity prepareRequestBody() {

        AnalyticsSessionClientInfo info = floopSDKManager().analyticsSessionClientInfo();
        JSONObject payload = prepareFloopClientPayload(info);

        return api.encodeEntityBody(payload);

    }

    private JSONObject prepareFloopClientPayload(AnalyticsSessionClientInfo device) {
        JSONObject obj = new JSONObject();
        JSONObject app = new JSONObject();

        try {
            app.put(JSON_DEVICE, device.toJSON());
            app.put(JSON_APP_KEY, this.appKey);
            // With org.json, putting a null value removes the key, so the sent body has no appID
            // entry at all.
            app.put(JSON_APP_ID, null);
            obj.put(JSON_ROOT, app);
        } catch (JSONException e) {
            // On an exception the partly filled object is still returned and sent.
            e.printStackTrace();
        }

        logger().i(TAG, "request body send to the server" + obj);
        return obj;
    }

    private ResponseHandlerInterface jsonHttpResponse() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                logger().i(TAG, "syncClient - onSuccess JSONArray response" + response);
                extractJsonObjectFromResponse(response);
                setUpClient();
                setUpAnalytics();//put here because we need appID to be set
                setUpAdvertisingID();
                onSuccessNotify();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logger().i(TAG, "synClient - onFailure (JSONObject) - from API endpoint: " + API_ENDPOINT + " - statusCode: " + statusCode + " - response: " + errorResponse);

                String resp ;

                if(errorResponse != null){
                  resp = errorResponse.toString();
                } else {
                  resp = "statusCode=" + statusCode;
                }

                onFailureNotify(statusCode, resp);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                logger().e(TAG, "synClient - onFailure (responseString) - from API endpoint: " + API_ENDPOINT + " - statusCode: " + statusCode + " - response: " + responseString + " - Throwable=" + throwable);

                /*
                on 445, drop the stored client ID so that the next sync can recover from the error
                 */
                if (statusCode == 445) {
                    // Clearing the client-ID header and deleting the saved config means the next
                    // sync is sent without a client ID.
                    api.setHeadersClientID(null);
                    /*
                    cleaning file which stores in json all info on config
                     */
                    FileManager.delete(context,api.getFileNameConfig());
                }

                onFailureNotify(statusCode, responseString);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(TAG, String.format("Request retry no. %d", retryNo));
            }
        };
    }

    private void extractJsonObjectFromResponse(JSONArray response) {
        // Each element must be a two-item array [type, object]; for example ["/apps", {...}] sets
        // app. Unknown types are ignored, a repeated type overwrites the earlier one, and a
        // JSONException skips only that element.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONArray arr = (JSONArray) response.get(i);
                String type = (String) arr.get(0);
                if(type.equals("/publishers")){
                    publisher = (JSONObject) arr.get(1);
                } else if (type.equals("/apps")){
                    app = (JSONObject) arr.get(1);
                } else if (type.equals("/apiClients")){
                    apiClient = (JSONObject) arr.get(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The analytics flag and the config file come first, then the app ID and the client ID. A
     * JSONException in any of these steps skips the steps after it. setUpPublisherServices catches
     * its own exception instead.
     */
    private void setUpClient() {
        try {
            setUpAnalyticsStatus();
            saveInFile();
            setUpAppID();
            setUpFloopClientID();
            setUpPublisherServices();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setUpAnalyticsStatus() throws JSONException {
        // The app's analytics_block value is passed on unchanged; a missing key throws and aborts
        // the rest of setUpClient.
        Boolean isDisable = (Boolean) app.get("analytics_block");
        analyticsManager().setAnalyticsStatus(isDisable);
    }

    /**
     * Writes uid, appID, name, analytics_block and useParentalGate to the config file;
     * ParentalGate reads useParentalGate back from this file.
     */
    private void saveInFile() throws JSONException{


        JSONObject obj = new JSONObject();
        obj.put("uid",apiClient.get("uid"));
        obj.put("appID",apiClient.get("appID"));
        obj.put("name",app.get("name"));
        obj.put("analytics_block",app.get("analytics_block"));
        obj.put("useParentalGate",app.get("useParentalGate"));

        logger().i(TAG, "json config file saved=" + obj);

        FileManager.writeFile(context, api.getFileNameConfig(), obj);

    }

    private void setUpFloopClientID() throws JSONException {
        // The server-assigned uid becomes the client-ID header sent on later requests.
        api.setHeadersClientID((String) apiClient.get("uid"));
    }

    private void setUpPublisherServices() {
        try {
            // The services array is copied into a list in the same order; failure here is caught
            // locally and leaves the publisher services unset.
            JSONArray arr = (JSONArray) publisher.get("services");

            ArrayList list = new ArrayList();
            for (int i = 0; i < arr.length(); i++) {
                list.add(i, arr.get(i));
            }
            logger().d(TAG, "service available for current publisher=" + list);

            floopSDKManager().setPublisherServices(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setUpAppID() throws JSONException {
        floopSDKManager().setAppID((String) apiClient.get("appID"));
    }

    private void setUpAnalytics() {
        // The session is started before the client info and the "startWithAppID" event are sent.
        analyticsManager().startSessionWithClientState();
        prepareAndSendAnalyticsEvents();
    }

    private void prepareAndSendAnalyticsEvents() {
        AnalyticsClient client = prepareAnalyticsClient();
        analyticsApi().send(client);
        trackEvent("startWithAppID");
    }

    private AnalyticsClient prepareAnalyticsClient() {
        AnalyticsClient client = new AnalyticsClient();
        client.setAppKey(appKey);

        UDID udid = new UDID();
        // The analytics uid comes from the local UDID helper, not from the server's uid.
        client.setUid(udid.getUDID(context));
        return client;
    }

    private void trackEvent(String eventName) {
        analyticsManager().trackSdkEvent(eventName, null);
    }


    /**
     * fetches the Google advertising ID on a background thread
     */
    private void setUpAdvertisingID(){

        // This requires the context given to startWithAppKey to be an Activity; the cast runs on
        // the calling thread before the lookup starts.
        final Activity activity = (Activity) context;

        // The availability check only logs; the lookup below is attempted either way.
        int res= GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if(res == ConnectionResult.SERVICE_MISSING){
            Log.e("FloopSDKManagerInternal","******** google play is not available="+res);
        }

        // AdvertisingIdClient.getAdvertisingIdInfo blocks and throws IllegalStateException on the
        // main thread, so it runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

                // If any caught exception occurred, adInfo stays null and advertisingID keeps its
                // earlier value, which is null on the first run.
                if (adInfo != null) {
                    advertisingID = adInfo.getId();
                }
                Log.d("FloopSDKManagerInternal","Google Advertising ID set to="+advertisingID);
            }
        }).start();
    }

    /**
     * Returns null until the background lookup has finished successfully.
     */
    String getAdvertisingID(){
        return this.advertisingID;
    }

    /**
     * status
     */
    private void onSuccessNotify() {
        // The status is updated before the listeners run, so a listener that checks isInitialized
        // sees true.
        floopSDKStatus().updateStatus(FloopSDKStatusEnum.FloopSdkStatusInitializedWithAppKey);

        for (FloopSDKListener o : (ArrayList<FloopSDKListener>) observer) {
            o.onSuccessFloopClient();
        }
    }

    /**
     * The status is set to Failed before any listener runs, which lets a listener call reTrySync
     * right away.
     */
    private void onFailureNotify(int statusCode, String error) {
       floopSDKStatus().updateStatus(FloopSDKStatusEnum.FloopSDKStatusFailed);

        for (int i = 0; i < observer.size(); i++) {
            FloopSDKListener o = (FloopSDKListener) observer.get(i);
            o.onFailureFloopClient(statusCode, error);
        }
    }

    /**
     * This is also called by reTrySync, so listeners can see Initializing more than once.
     */
    public void onInitializationNotify() {
        floopSDKStatus().updateStatus(FloopSDKStatusEnum.FloopSdkStatusInitializing);

        for (int i = 0; i < observer.size(); i++) {
            FloopSDKListener o = (FloopSDKListener) observer.get(i);
            o.onInitializingFloopClient();
        }
    }

    /**
     * Helpers
     */
    private FloopSDKManager floopSDKManager() { return FloopSDKManager.sharedInstance(); }
    /**
     * Unlike api, these helpers fetch the collaborators from the FloopSDKManager singleton on
     * every call.
     */
    private FloopSDKLogger logger() { return FloopSDKManager.sharedInstance().logger(); }
    private AnalyticsManager analyticsManager() {
        return FloopSDKManager.sharedInstance().analyticsManager();
    }
    private AnalyticsApiHelper analyticsApi() {
        return FloopSDKManager.sharedInstance().analyticsApi();
    }
    private FloopSDKStatus floopSDKStatus() { return FloopSDKManager.sharedInstance().floopSDKStatus();}

}

/*
 * Decides whether to show the parental gate and records its outcome as analytics. At first
 * creation it reads useParentalGate from the config file written by a successful sync; if the SDK
 * is not initialized at that time, the default "true" stays. load starts ParentalGateActivity
 * unless the flag is "false". Answers arrive as messages on _handler, which runs on the main
 * looper; each answer calls the listener, then tracks a "complete" event and a named outcome
 * event. init must run first, because load uses the context and the answer methods use the
 * listener.
 */
package com.alnevia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alnevia.android.sdk.utils.FileManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the Gate presented to the user
 */

class ParentalGate implements FloopSDKListener {

    /**
     * TAG for log
     */
    private static final String TAG = "ParentalGate";
    /**
     * the funnel name when creating the event
     */
    private static final String ANALYTICS_FUNNEL_NAME = "ParentalGate";

    /**
     * Created on the first sharedInstance call, and the flag is read only then; a sync that
     * finishes later does not change it.
     */
    private static ParentalGate instance;
    private Context context;
    private ParentalGateListener listener;
    /**
     * Only the exact string "false" suppresses the gate; any other value, or a file that cannot be
     * read, leaves it shown.
     */
    private String useParentalGate = "true";

    /**
     * singleton
     */
    private ParentalGate() {

        /*
           once synchronized with the server, read the config saved in internal storage. Saved json content is like :
                {
                   uid: "",
                   appID: "",
                   name: "",
                   analytics_block: false,
                   useParentalGate: true
                }
         */


        if (floopSDKStatus().isInitialized()) {

            String file = FileManager.readFile(FloopSDKManager.sharedInstance().getContext(), floopSDKApiManager().getFileNameConfig());

            try {
                // If the file content is not valid JSON or lacks the key, the exception is caught
                // and the default flag stays.
                JSONObject obj = new JSONObject(file);
                Log.e(TAG, "useParentalGate=" + obj.getString("useParentalGate"));

                useParentalGate = obj.getString("useParentalGate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            logger().d(TAG, "parental mode offline");
        }


    }

    public static ParentalGate sharedInstance() {
        if (instance == null) {
            instance = new ParentalGate();
        }
        return instance;
    }

    /**
     * Returns this so calls can chain, for example sharedInstance().init(ctx, l).load().
     */
    ParentalGate init(Context context, ParentalGateListener listener) {
        this.context = context;
        setListener(listener);
        return this;
    }

    /**
     * Set the listener from which we want to listen to the callback
     *
     * @param listener
     */
    void setListener(ParentalGateListener listener) {
        this.listener = listener;
    }

    /**
     * Launch activity, present the Parental Gate
     */

    void load() {


        // The comparison is case-sensitive, and context must be an Activity for the cast below.
        if (!useParentalGate.equals("false")) {
            Activity activity = (Activity) context;
            Intent i = new Intent(activity, ParentalGateActivity.class);
            activity.startActivity(i);
        }


    }

    /**
     * TrackEvent
     * @param eventName the tag event
     */
    void trackParentalGateEvent(String eventName) {
        // A fresh mutable map is needed because the two-argument overload adds to the map it is
        // given.
        HashMap map = new HashMap<>();
        trackParentalGateEvent(eventName, map);
    }

    /**
     * TrackEvent
     * @param eventName the tag event
     * @param params list of parameters to be include in event
     */
    void trackParentalGateEvent(String eventName, HashMap params) {
        // Writes "style" into the caller's map, replacing any value already there.
        params.put("style", "math");
        analytics().trackSdkEvent(eventName, ANALYTICS_FUNNEL_NAME, params);
    }


    /**
     * The listener is called before the events are tracked; the "complete" event carries success
     * "1".
     */
    private void onSuccessAnswer() {
        listener.onSuccessAnswer();
        HashMap params = new HashMap<>();
        params.put("success", "1");
        params.put("style", "math");
        trackParentalGateEvent("complete", params);
        trackParentalGateEvent("showParentalGate:completed:succeeded");
    }

    /**
     * Mirrors onSuccessAnswer, with success "0" and the failed event name.
     */
    private void onFailureAnswer() {
        listener.onFailureAnswer();
        HashMap params = new HashMap<>();
        params.put("success", "0");
        params.put("style", "math");
        trackParentalGateEvent("complete", params);
        trackParentalGateEvent("showParentalGate:completed:failed");
    }

    private void onError() {
        listener.onError();
    }

    @Override
    public void onSuccessFloopClient() {

    }

    @Override
    public void onFailureFloopClient(int statusCode, String error) {

    }

    @Override
    public void onInitializingFloopClient() {

    }

    /**
     * handler
     */
    public Handler _handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, String.format("Handler.handleMessage(): msg=%s", msg.what));

            // what 1 means success; 0 and every other value count as failure, so a message with
            // what 2 is tracked as failed.
            switch (msg.what) {
                case 1:
                    onSuccessAnswer();
                    break;
                case 0:
                default:
                    onFailureAnswer();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * helpers
     */

    private AnalyticsManager analytics() {
        return FloopSDKManager.sharedInstance().analyticsManager();
    }

    private FloopSDKApiManager floopSDKApiManager() {
        return FloopSDKManager.sharedInstance().floopSDKApiManager();
    }

    private FloopSDKLogger logger() {
        return FloopSDKManager.sharedInstance().logger();
    }

    private FloopSDKStatus floopSDKStatus() {
        return FloopSDKManager.sharedInstance().floopSDKStatus();
    }
}

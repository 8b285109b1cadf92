package com.alnevia.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnevia.android.sdk.database.AnalyticsEventDataBaseHelper;
import com.alnevia.android.sdk.models.analytics.AnalyticsManagerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Stores analytics events in the database and sends every stored event as one batch on a timer.
 * Rows are deleted only after the success callback.
 */
class FloopSDKQueueManager implements FloopSDKListener {
    /**
     * TAG for log
     */
    private static final String TAG = "FloopSDKQueueManager";

    /**
     * The first run comes 1 s after start(), then one every 30 s.
     */
    private static final int SET_INTERVAL_FOR_QUEUE_START = 1000;
    private static final int SET_INTERVAL_FOR_QUEUE = 30000;
    private Handler handler;
    private AnalyticsEventDataBaseHelper database;
    private ArrayList<Long> pkToBeRemove = new ArrayList<>();
    private ArrayList eventsToBeSend = new ArrayList();
    private boolean isHandlerWaitingToRun = false;
    private boolean eventBatchInProgress = false;

    public FloopSDKQueueManager(Context context) {
        /**
         * instantiate our database reference object
         */
        this.database = new AnalyticsEventDataBaseHelper(context);
        /**
         * the queue handler runs on the main looper
         */
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * START
     */
    public void start() {
        /**
         * do not start an event-analytics queue if the publisher has 'disable' the event-analytics of current application
         */
        Boolean isAnalytics = analyticsManager().getAnalyticsStatus();

        /**
         * need to manage potential multiple start
         */
        if (isAnalytics && !isHandlerWaitingToRun) {

            // The flag is set before posting, so a second start() before stop() does not schedule
            // a second loop.
            isHandlerWaitingToRun = true;
            /*
                set the interval for our queue of events
             */
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpEvents();

                    /**
                     * reschedule the run() method
                     */
                    handler.postDelayed(this,SET_INTERVAL_FOR_QUEUE); // 30000 milliseconds = 30 seconds
                }
            }, SET_INTERVAL_FOR_QUEUE_START);
        }
    }

    /**
     * STOP
     */
    public void stop() {
        /*
        removing everything from that thread , there is only the runnable for that
         */
        if (this.handler != null){
            // Removes both the pending first run and the self-rescheduled runnable. Clearing the
            // flag lets start() schedule again.
            this.handler.removeCallbacksAndMessages(null);
            isHandlerWaitingToRun= false;
        }
    }

    /**
     * initiate our handler queue by fetching the number of event store in the database
     * do not send event if there is already a batch in progress
     */
    private void setUpEvents() {
        // A tick is skipped while a batch is unanswered or the device is offline. Events stay in
        // the database for a later tick.
        if (!this.eventBatchInProgress && FloopSDKManager.sharedInstance().networkManager().isOnline()) {
            /**
             * check total number of event in event-analytics database, if none, do not instantiate our batch processing
             */
            if ( nbOfEventInDB() != 0) {
                ArrayList events = getEvents();
                try {
                    send(events);
                    this.eventBatchInProgress = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    cleanArray();
                    this.eventBatchInProgress = false;
                }
            }
        }
    }

    private int nbOfEventInDB() {
        int nb = this.database.count();
        logger().d(TAG, "total events in database=" + nb);
        return nb;
    }

    private ArrayList getEvents() {
        HashMap eventsFromDB = this.database.getEvents();
        ArrayList events = extractEvents(eventsFromDB);
        logger().d(TAG, "number of events to be send=" + events.size());
        return events;
    }

    private ArrayList extractEvents(HashMap map) {

        splitPrimaryKeyAndEvents(map);

        return batchEventsReadyToBeSend();
    }

    /**
     * Each value and its key are added in the same pass, so the send list and the removal list
     * stay paired.
     */
    private void splitPrimaryKeyAndEvents(HashMap map) {

        Iterator it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();

            extractEventToBeSend(pairs.getValue());

            extractKeyEventToBeRemoved((Long) pairs.getKey());
        }
    }

    private void extractEventToBeSend(Object event) {
        this.eventsToBeSend.add(event);
    }

    private void extractKeyEventToBeRemoved(long primaryKey) {
        this.pkToBeRemove.add(primaryKey);
    }

    /**
     * Returns the field itself, so cleanArray empties the same list that was passed to send.
     */
    private ArrayList batchEventsReadyToBeSend() {
        return this.eventsToBeSend;
    }

    private void send(ArrayList events) throws JSONException {
        analyticsApiHelper().sendBatchEvents(events);
    }

    /**
     * Create
     */
    public void add(AnalyticsManagerInterface obj) throws JSONException {
        this.database.create(obj);
    }


    /**
     * Analytics callbacks
     */
    public void onAnalyticsSuccess() {
        // Rows are deleted by the stored keys before cleanArray clears those keys.
        cleanDb();
        cleanArray();
        this.eventBatchInProgress = false;
    }


    /**
     * The rows stay in the database, so the same events are read and sent again on a later tick.
     */
    public void onAnalyticsFailure() {
        cleanArray();
        this.eventBatchInProgress = false;
    }

    /**
     * Cleaning
     */

    private void cleanDb() {
        this.database.cleanEvents(this.pkToBeRemove);
    }

    private void cleanArray() {
        this.eventsToBeSend.clear();
        this.pkToBeRemove.clear();
    }

    /**
     * Client callbacks
     */
    @Override
    public void onSuccessFloopClient() {
       // The queue runs only after a successful client sync and stops on a failed one.
       start();
    }

    @Override public void onFailureFloopClient(int statusCode, String error) {
        stop();
    }
    @Override public void onInitializingFloopClient() { }

    /**
     * helper
     */
    private FloopSDKLogger logger() { return FloopSDKManager.sharedInstance().logger();}
    private AnalyticsManager analyticsManager() {
        return FloopSDKManager.sharedInstance().analyticsManager();
    }
    private AnalyticsApiHelper analyticsApiHelper() { return FloopSDKManager.sharedInstance().analyticsApi(); }
}

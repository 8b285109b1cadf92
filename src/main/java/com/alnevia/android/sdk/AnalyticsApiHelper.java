/*
 * Posts analytics data as JSON to the backend through the shared API manager. There are two paths.
 * sendBatchEvents posts a list of events to the events endpoint and reports the result back to the
 * queue manager, while send posts a single model to the endpoint that model names and only logs
 * the outcome. Both build a client-specific URL, encode the body, add the API manager's request
 * headers and a JSON content type, then post asynchronously with a response handler. Any exception
 * while building the request is printed and swallowed, so nothing is posted and no callback fires.
 */
package com.alnevia.android.sdk;

import com.alnevia.android.sdk.models.analytics.AnalyticsManagerInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsApiHelper {

    private static final String TAG = "AnalyticsApiHelper";

    private static final String API_ENDPOINT_EVENT = "/analyticsEvents/";
    private static final String API_ENDPOINT_SESSION = "/analyticsSessions/";
    private static final String API_ENDPOINT_CLIENT = "/analyticsClients/";

    /**
     * Created on the first sharedInstance call and reused afterwards.
     */
    private static AnalyticsApiHelper instance = null;

    public static AnalyticsApiHelper sharedInstance() {
        if (instance == null) {
            instance = new AnalyticsApiHelper();
        }
        return instance;
    }


    /**
     * The list always goes to the events endpoint, and its handler tells the queue manager whether
     * the batch succeeded, which send's handler does not.
     */
    public void sendBatchEvents(ArrayList events) {
        try {
            String epURI = buildEndPoint(API_ENDPOINT_EVENT);
            StringEntity entity = prepareRequestBody(events);
            Header contentType = new BasicHeader("Content-Type", "application/json");
            entity.setContentType(contentType);
            // Headers are built from the API manager's own request header map, not a local one.
            Header[] headers = floopSDKApiManager().prepareHttpHeaders(floopSDKApiManager().getRequestHeaders());
            // The post is asynchronous; the outcome arrives later in the handler.
            floopSDKApiManager().post(null, epURI, headers, entity, "application/json", jsonHttpAnalyticsEventResponse());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The model supplies both its endpoint and its JSON body; an endpoint other than the three
     * supported ones makes buildEndPoint throw, and the catch below swallows it.
     */
    public void send(AnalyticsManagerInterface analyticsManagerInterface) {
        try {
            String epURI = buildEndPoint(analyticsManagerInterface.getApiEndPoint());
            StringEntity entity = prepareRequestBody(analyticsManagerInterface.toJSON());
            Header contentType = new BasicHeader("Content-Type", "application/json");
            entity.setContentType(contentType);
            Header[] headers = floopSDKApiManager().prepareHttpHeaders(floopSDKApiManager().getRequestHeaders());
            floopSDKApiManager().post(null, epURI, headers, entity, "application/json", jsonHttpResponse());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only an exact match for one of the three endpoint constants, then appends the client
     * ID and a trailing slash; for example "/analyticsSessions/" with client ID "c1" gives
     * "/analyticsSessions/c1/". A null suffix also throws, as a NullPointerException, which
     * callers catch the same way.
     */
    private String buildEndPoint(String suffix) throws Exception {
        String endpoint = null;
        if (suffix.equals(API_ENDPOINT_EVENT)) {
            endpoint = API_ENDPOINT_EVENT;
        } else if (suffix.equals(API_ENDPOINT_SESSION)) {
            endpoint = API_ENDPOINT_SESSION;
        } else if (suffix.equals(API_ENDPOINT_CLIENT)) {
            endpoint = API_ENDPOINT_CLIENT;
        }

        if (endpoint == null) {
            throw new Exception("not supported api endpoint");
        }
        String clientID = floopSDKApiManager().getHeadersClientID();
        return endpoint + clientID + "/";
    }

    private StringEntity prepareRequestBody(JSONObject params) {
        return floopSDKApiManager().encodeEntityBody(params);
    }

    private StringEntity prepareRequestBody(ArrayList params) {
        return floopSDKApiManager().encodeEntityBody(params);
    }


    /**
     * Every callback ends by reporting to the queue manager: success once, or failure from
     * whichever of the three failure overloads the library picks for the response body (text, JSON
     * object or JSON array).
     */
    private ResponseHandlerInterface jsonHttpAnalyticsEventResponse() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logger().d(TAG, "jsonHttpAnalyticsEventResponse - sync Events Analytics - onSuccess JSONObject response" + response);
                floopQueueManager().onAnalyticsSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger().e(TAG, "jsonHttpAnalyticsEventResponse - sync analytics events failed - statusCode=" + statusCode + " - responseString=" + responseString + " - throwable=" + throwable);
                floopQueueManager().onAnalyticsFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logger().e(TAG, "jsonHttpAnalyticsEventResponse - sync analytics events failed - statusCode=" + statusCode + " - errorResponse=" + errorResponse + " - throwable=" + throwable);
                floopQueueManager().onAnalyticsFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                logger().e(TAG, "jsonHttpAnalyticsEventResponse - sync analytics events failed - statusCode=" + statusCode + " - errorResponse=" + errorResponse + " - throwable=" + throwable);
                floopQueueManager().onAnalyticsFailure();
            }
        };
    }


    /**
     * Mirrors the batch handler's callbacks but only logs, so the outcome of a single send is
     * reported nowhere else.
     */
    private ResponseHandlerInterface jsonHttpResponse() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logger().d(TAG, "jsonHttpResponse - syncAnalytics - onSuccess JSONObject response" + response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger().e(TAG, "jsonHttpAnalyticsEventResponse - sync analytics events failed - statusCode=" + statusCode + " - responseString=" + responseString + " - throwable=" + throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logger().e(TAG, "jsonHttpAnalyticsEventResponse - sync analytics events failed - statusCode=" + statusCode + " - errorResponse=" + errorResponse + " - throwable=" + throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                logger().e(TAG, "jsonHttpAnalyticsEventResponse - sync analytics events failed - statusCode=" + statusCode + " - errorResponse=" + errorResponse + " - throwable=" + throwable);
            }
        };
    }


    /**
     * Looked up through the SDK manager singleton on each call rather than held in a field.
     */
    private FloopSDKApiManager floopSDKApiManager() {
        return FloopSDKManager.sharedInstance().floopSDKApiManager();
    }

    private final FloopSDKQueueManager floopQueueManager() {
        return FloopSDKManager.sharedInstance().queueManager();
    }

    private static FloopSDKLogger logger() {
        return FloopSDKManager.sharedInstance().logger();
    }


}

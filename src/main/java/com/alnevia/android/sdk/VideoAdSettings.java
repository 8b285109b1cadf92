/*
 * Fetches a per-app video ad settings JSON object from the SDK's API, keeps its fields in one
 * shared instance and reports progress to a single listener. init stores the listener and calls
 * initCall, which sends a GET unless a request has already succeeded or is still pending. The
 * response handler then either saves the fields and marks the feature initialized, or marks it
 * failed. A failure other than 404 starts the retry service, whose retry() callback calls initCall
 * again, and a later success stops it. The status object is the shared state that decides whether
 * a new request may go out.
 */
package com.alnevia.android.sdk;

import com.alnevia.android.sdk.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VideoAdSettings implements RetryListener {

  private static final String TAG = "VideoAdSettings";
  /**
   * Created on the first sharedInstance call and reused afterwards, so the listener and saved
   * settings carry over between init calls.
   */
  private static VideoAdSettings instance = null;

  private VideoAdSettingsListener listener;
  private RetryServiceConnexion retryServiceConnexion;

  private FloopSDKApiManager api;
  private FloopSDKFeatureStatus videoAdSettingsStatus;

  private boolean enabled;
  private String interaction;
  private String appStore;
  private String appID;
  private String uid;
  private boolean useAgeMediation;
  private List defaultAge;

  private VideoAdSettings() {

    api = FloopSDKManager.sharedInstance().floopSDKApiManager();
    videoAdSettingsStatus = new FloopSDKFeatureStatus(TAG);
    retryServiceConnexion = FloopSDKManager.sharedInstance().retryServiceConnexion(this);
  }

  static VideoAdSettings sharedInstance() {
    if(instance == null) {
      instance = new VideoAdSettings();
    }
    return instance;
  }

  void init(VideoAdSettingsListener listener) {
    this.listener = listener;
    initCall();
  }

  void initCall() {
    // A FAILED status passes this check, which is what lets retry() and a later init send the
    // request again.
    if(videoAdSettingsStatus.status().equals(FloopSDKFeatureStatus.STATUS_INITIALIZED) || videoAdSettingsStatus.status().equals(FloopSDKFeatureStatus.STATUS_INITIALIZING))
      return; // prevent to initialize again

    // The status becomes INITIALIZING before the request goes out, so calls made while it is
    // pending return at the guard above.
    onInitializationNotify();

    String sub_url = buildVideoAdSettingsUrl();
    Header[] headers = api.prepareHttpHeaders(api.getRequestHeaders());

    api.get(null, sub_url, headers, null , getAdSettingsResponseHandler());
  }

  // relative url of the video ad settings endpoint
  private String buildVideoAdSettingsUrl() {
    StringBuilder url = new StringBuilder();
    // Reads the app ID from the SDK manager, not the appID field, which is only filled from a
    // response; for app ID abc this builds /_sdk/videoAd/abc/settings/.
    String appID = FloopSDKManager.sharedInstance().getAppID();
    url.append("/_sdk/videoAd/").append(appID).append("/settings/");
    return url.toString();
  }

  private ResponseHandlerInterface getAdSettingsResponseHandler() {
    return new JsonHttpResponseHandler() {

      @Override
      public void onStart() {
        logger().i(TAG, "video ad settings - onStart");
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        logger().i(TAG, "video ad settings - onSuccess JSONObject response=" + response);
        try {
          // A missing key makes save() throw JSONException partway: that is a failure, retried
          // like any other.
          save(response);
          stateOfAdSettings();
          onSuccessNotify();
        } catch (JSONException e) {
          e.printStackTrace();
          onFailureNotify(statusCode, e.toString());
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        logger().i(TAG, "video ad settings - onFailure - statusCode: " + statusCode + " - response: " + errorResponse);
        // A null JSON error body is passed on as an empty description.
        String desc = (errorResponse == null) ? "" : errorResponse.toString();
        onFailureNotify(statusCode, desc);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        logger().e(TAG, "video ad settings - onFailure - statusCode: " + statusCode + " - response: " + responseString + " - Throwable=" + throwable);
        onFailureNotify(statusCode, responseString);
      }
    };
  }

  /**
   * Copies the six response fields in this order; if a later key is missing, the JSONException
   * leaves the earlier fields already overwritten with the new values.
   */
  private void save(final JSONObject response) throws JSONException {
    setAppID((String) response.get("app_id"));
    setAppStore((String) response.get("app_store"));
    setInteraction((String) response.get("interaction"));
    setEnabled(response.getBoolean("enabled"));
    setUseAgeMediation(response.getBoolean("use_age_mediation"));
    // default_age must be a JSON array; it is stored as the List that Utils.toList returns.
    setDefaultAge(Utils.toList((JSONArray) response.get("default_age")));
  }

  /**
   * Builds one multi-line debug message with every saved field, and runs only after save has
   * completed.
   */
  private void stateOfAdSettings() {
    String state = "[Debug-infos] Ad Settings:";
    state += "\n app_id: " + getAppID();
    state += "\n app_store: " + getAppStore();
    state += "\n interaction: " + getInteraction();
    state += "\n enabled: " + getEnabled();
    state += "\n use_age_mediation: " + getUseAgeMediation();
    state += "\n default_age: " + getDefaultAge();
    logger().d(TAG, state);
  }

  //Getter and Setter
  boolean getEnabled() {
    return enabled;
  }
  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  String getInteraction() {
    return interaction;
  }
  void setInteraction(String interaction) {
    this.interaction = interaction;
  }

  String getAppStore() {
    return appStore;
  }
  void setAppStore(String appStore) {
    this.appStore = appStore;
  }

  String getAppID() {
    return appID;
  }
  void setAppID(String appID) {
    this.appID = appID;
  }

  boolean getUseAgeMediation() {
    return useAgeMediation;
  }
  void setUseAgeMediation(boolean useAgeMediation) {
    this.useAgeMediation = useAgeMediation;
  }

  List getDefaultAge() {
    return defaultAge;
  }
  void setDefaultAge(List defaultAge) {
    this.defaultAge = defaultAge;
  }

  /**
   * Returns the current STATUS_ value set by the notify methods.
   */
  String getStatus() {
    return videoAdSettingsStatus.status();
  }

  private void onSuccessNotify() {
    videoAdSettingsStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZED);
    // Stopping here ends any retry loop started by an earlier failure.
    retryServiceConnexion.stop();
    if (listener != null)
      listener.onSuccessAdSettings();
  }

  private void onFailureNotify(int statusCode, String error) {
    videoAdSettingsStatus.updateStatus(FloopSDKFeatureStatus.STATUS_FAILED);
    // A 404 is not retried: the status stays FAILED and only a new init or initCall sends the
    // request again.
    if(statusCode != 404)
      retryServiceConnexion.start();
    // The listener is null until init is called, so a request started through initCall alone
    // notifies nobody.
    if (listener != null)
      listener.onFailureAdSettings(error);
  }

  public void onInitializationNotify() {
    videoAdSettingsStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);

    if (listener != null)
      listener.onInitializingAdSettings();
  }

  @Override
  public void retry() {
    initCall();
  }

  @Override
  public void stopRetry() {
    logger().d(TAG, "stop retry. close connexion");
  }

  private FloopSDKLogger logger() {
    return FloopSDKManager.sharedInstance().logger();
  }
}

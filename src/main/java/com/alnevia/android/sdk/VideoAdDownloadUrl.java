/*
 * Loads the next video ad. It asks the backend for a download URL and its settings, stores the
 * video bytes in private app storage, and reports each stage through a VideoAdDownloadUrlListener.
 * The flow runs from getDownloadUrlByVideo to the JSON handler, then to onSuccessDownloadUrl,
 * which either reuses an already cached file or downloads it through the binary handler and
 * saveInCache. Each stage passes through the internal listener, which updates the shared status
 * and forwards to the outer listener, so init must set that listener before any request starts.
 * Failures start the retry service, whose retry() calls back into getDownloadUrlByVideo, and
 * showVideo later opens the player on the cached file.
 */
package com.alnevia.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alnevia.android.sdk.player.AudioPlayerActivity;
import com.alnevia.android.sdk.utils.CacheManager;
import com.alnevia.android.sdk.utils.FileManager;
import com.alnevia.android.sdk.utils.NetworkManager;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides functionality to work with videos ads
 *
 */
public class VideoAdDownloadUrl implements RetryListener {

  private static final String TAG = "VideoAdDownloadUrl";
  private static VideoAdDownloadUrl instance = null;
  private VideoAdDownloadUrlListener listener;
  private String age;
  /**
   * Restored from storage by the constructor and written back before each URL request; on success
   * it is replaced by the counter the server returns.
   */
  private int counter;
  private String country;
  private String language;
  private String device;

  private String selectedAppUID;
  private String source;
  /**
   * Names the cached video file, as the storage prefix followed by this id, in both
   * onSuccessDownloadUrl and saveInCache.
   */
  private String video_provider_id;

  // determine if it's the first boot
  private boolean firstBoot = true;

  private CacheManager cacheManager;
  private RetryServiceConnexion retryServiceConnexion;

  private static final String HTTP_ACCEPT_HEADER = "video/mp4";

  private static final String ANALYTICS_FUNNEL_NAME = "VideoAds";

  private static final String STORAGE_PREFIXE_FILENAME = "_FLOOP_VideoAds_";
  /**
   * Cache key whose value is the file name of the video that getVideoUrl currently plays.
   */
  private static final String STORAGE_CURRENT_FILENAME = STORAGE_PREFIXE_FILENAME + "current";
  /**
   * Private file holding the counter as a JSON object with a single "counter" key.
   */
  private static final String STORAGE_CURRENT_COUNTER = STORAGE_PREFIXE_FILENAME + "counter";
  private String downloadUrl;

  /**
   * Guards re-entry: getDownloadUrlByVideo and retry read it before starting a request, and the
   * internal listener sets it to initialized or failed.
   */
  private FloopSDKFeatureStatus videoAdDownloadUrlStatus;
  private FloopSDKApiManager api;
  private Context context;

  public static final String INTENT_EXTRA_DATA_DL_URL = "url";
  public static final String INTENT_EXTRA_DATA_INTERACTION = "interaction";
  public static final String INTENT_EXTRA_DATA_REPLAY_ENABLED = "replay_enabled";
  public static final String INTENT_EXTRA_DATA_SKIPPABLE_DURATION = "skippable_duration";

  private VideoAdDownloadUrl() {
    cacheManager = new CacheManager();
    // Registers this object as the RetryListener, so the retry service calls retry() and
    // stopRetry() here.
    retryServiceConnexion = FloopSDKManager.sharedInstance().retryServiceConnexion(this);
    videoAdDownloadUrlStatus = new FloopSDKFeatureStatus(TAG);
    api = FloopSDKManager.sharedInstance().floopSDKApiManager();
    context = FloopSDKManager.sharedInstance().getContext();
    country = Locale.getDefault().getCountry();
    language = Locale.getDefault().getLanguage();
    device = Build.DEVICE;

    // Falls back to 0 when the counter file is missing or cannot be parsed.
    counter = getCounterInStorage();
  }

  /**
   * Singleton instance method for current class
   *
   * @return VideoAdDownloadUrl
   */
  static VideoAdDownloadUrl sharedInstance() {
    if (instance == null) {
      instance = new VideoAdDownloadUrl();
    }
    return instance;
  }

  void init(VideoAdDownloadUrlListener listener) {
    this.listener = listener;
    // With age mediation on, the feature is marked failed and no request is made, so age stays
    // unset.
    if (VideoAdSettings.sharedInstance().getUseAgeMediation()) {
      videoAdDownloadUrlStatus.updateStatus(FloopSDKFeatureStatus.STATUS_FAILED);
      logger().e(TAG, "Android doesn't support use age mediation option. " +
              "change your ad settings to specify age you want to support");
    } else {
      // The age list is joined once here and reused by every later request from buildDownloadUrl.
      age = getAge();
      getDownloadUrlByVideo();
    }
  }

  void getDownloadUrlByVideo() {
    // The status is set to initializing before the request goes out, so a second call or a retry
    // made while a request is in flight does nothing.
    if (!this.videoAdDownloadUrlStatus.status().equals(FloopSDKFeatureStatus.STATUS_INITIALIZING)) {
      this.videoAdDownloadUrlStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);

      // A new ad is about to be fetched, so the replay flag of the previous one is cleared.
      VideoAd.sharedInstance().setVideoReplayed(false);

      String url = buildDownloadUrl();
      Header[] httpHeaders = api.prepareHttpHeaders(api.getRequestHeaders());
      api.get(null, url, httpHeaders, null, getDownloadUrlResponseHandler());
    }
  }

  private String getAge() {
    List<String> ages = VideoAdSettings.sharedInstance().getDefaultAge();
    // For example, a default age list of "18" and "25" becomes "18,25" in the query.
    String formattedAge = TextUtils.join(",", ages);
    return formattedAge;
  }

  /**
   * Getter selected app UID
   *
   * @return selectedAppUID (String)
   */
  String getSelectedAppUID() {
    return selectedAppUID;
  }

  /**
   * Getter video source
   *
   * @return source (String)
   */
  String getSource() {
    return source;
  }

  /**
   * Getter video counter
   *
   * @return counter (int)
   */
  int getCounter() {
    return counter;
  }

  /**
   * Getter device country
   *
   * @return country (String)
   */
  String getCountry() {
    return country;
  }

  /**
   * Getter device language
   *
   * @return language (String)
   */
  String getLanguage() {
    return language;
  }

  /**
   * Getter video provider id
   *
   * @return video_provider_id (String)
   */
  String getVideoProviderId() {
    return video_provider_id;
  }

  /**
   * Getter video download url
   *
   * @return downloadUrl (String)
   */
  String getDownloadUrl() {
    return downloadUrl;
  }

  /**
   * Getter interaction, from A/B testing settings when enabled, otherwise from ad settings
   *
   * @return interaction (String)
   */
  String getInteraction() {
    if (VideoAdABTesting.sharedInstance().isABTestingApp()) {
      return VideoAdABTesting.sharedInstance().getInteraction();
    } else {
      return VideoAdSettings.sharedInstance().getInteraction();
    }
  }

  private String buildDownloadUrl() {

    // The counter is persisted before the request, so the value sent survives a restart even if
    // the response never arrives.
    saveCounterInStorage(counter);

    StringBuilder url = new StringBuilder();
    String networkConnectivity = networkManager().getNetworkConnexion();
    String appID = floopManager().getAppID();
    // With app ID "abc" and counter 3 this gives
    // "/_sdk/videoAd/abc/videoUrl/?hls=true&networkConnectivity=…&age=…&language=…&country=…&hardwareVersion=…&counter=3";
    // the values are appended as they are.
    url.append("/_sdk/videoAd/")
            .append(appID)
            .append("/videoUrl/")
            .append("?hls=" + VideoAd.sharedInstance().isHLSAvailable())
            .append("&networkConnectivity=" + networkConnectivity)
            .append("&age=" + age)
            .append("&language=" + language)
            .append("&country=" + country)
            .append("&hardwareVersion=" + device)
            .append("&counter=" + counter);

    return url.toString();
  }

  /**
   * Handles the JSON response giving the download url of the next video and its settings.
   * This does NOT get binary data.
   */
  private ResponseHandlerInterface getDownloadUrlResponseHandler() {
    return new JsonHttpResponseHandler() {

      @Override
      public void onStart() {
        String infos = "\n======================================";
        infos += "\n=   START DOWNLOADING A NEW VIDEO    =";
        infos += "\n======================================";
        logger().i(TAG, infos);

        // Reaches listener.onInitializingVideoAd through the internal listener.
        onStartDownloadUrl();
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        logger().i(TAG, "sync VideoAds getDownloadUrlResponseHandler - onSuccess");

        try {
          // All five keys are read with getString, so a missing key throws JSONException and the
          // response is treated as a failure.
          downloadUrl = response.getString("url");
          counter = Integer.parseInt(response.getString("counter"));
          selectedAppUID = response.getString("selected_entity_uid");
          source = response.getString("source");
          video_provider_id = response.getString("video_provider_id");

          StringBuilder sb = new StringBuilder();
          sb.append("[Debug-infos] Get Download Url:");
          sb.append("\n === BASIC SETTINGS ===");
          sb.append("\n - url: " + downloadUrl);
          sb.append("\n - counter: " + counter);
          sb.append("\n - selected_entity_uid: " + selectedAppUID);
          sb.append("\n - source: " + source);
          sb.append("\n - video_provider_id: " + video_provider_id);
          if (response.has("is_ab_testing_enabled")) {
            sb.append("\n - is_ab_testing_enabled: " + response.getBoolean("is_ab_testing_enabled"));
          }

          logger().d(TAG, sb.toString());
          // When A/B testing is on, a counter of 0 records the last loop view, but only once an
          // earlier A/B response has cleared firstBoot. The first such response with counter 0
          // records nothing, and a later one with counter 0 records a view.
          if (response.has("is_ab_testing_enabled") && response.getBoolean("is_ab_testing_enabled")) {
            if (counter == 0 && !firstBoot) {
              VideoAdABTesting.sharedInstance().setLastLoopView();
            }
            firstBoot = false;
            VideoAdABTesting.sharedInstance().setABTestingSettings(response);
          } else {
            // Without the A/B flag, any A/B settings left from an earlier response are cleared.
            VideoAdABTesting.sharedInstance().resetABTestingSettings();
          }

          onSuccessDownloadUrl();
        } catch (JSONException e) {
          e.printStackTrace();
          // The success status code, for example 200, is passed on, so this parse failure also
          // starts the retry service, because it is not 404.
          onFailureDownloadUrl(statusCode, "error when parsing json on success response.");
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        logger().e(TAG, "VideoAds getDownloadUrlResponseHandler - onFailure - statusCode: " + statusCode + " - response: " + errorResponse);

        // A missing error body becomes an empty message, which the outer listener receives as
        // "code - ".
        String message = errorResponse == null ? "" : errorResponse.toString();
        onFailureDownloadUrl(statusCode, message);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        logger().e(TAG, "VideoAds getDownloadUrlResponseHandler - onFailure - statusCode: " + statusCode + " - response: " + responseString + " - Throwable=" + throwable);

        onFailureDownloadUrl(statusCode, responseString);
      }
    };
  }

  /******************************************
   * ******* BINARY HTTP CLIENT *************
   ******************************************/
  private void onStartDownloadUrl() {
    videoAdsDownloadUrlInternalReadyListener.onStart("onStartDownloadUrl");
  }

  private void onSuccessDownloadUrl() {
    // A URL was obtained, so pending retries stop before the video itself is fetched.
    retryServiceConnexion.stop();

    String fileName = STORAGE_PREFIXE_FILENAME + video_provider_id;

    // A cache hit skips the download and makes the stored file the current one; the outer listener
    // then gets onSuccessVideoAd without a second onInitializingVideoAd.
    if (cacheManager.hasValue(fileName)) {
      updateCacheManager(fileName);
      onSuccessCacheVideo();
    } else {
      cacheVideo();
    }
  }

  private void onFailureDownloadUrl(int code, String message) {
    videoAdsDownloadUrlInternalReadyListener.onFailure(code, message);
    // Every code other than 404 schedules a retry; a 404 only reports the failure.
    if (code != 404) {
      retryServiceConnexion.start();
    }
  }

  private void saveCounterInStorage(int counter) {

    JSONObject obj = new JSONObject();
    try {
      obj.put("counter", counter);
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      logger().e(TAG, "saveCounterInStorage failed");
    }
    logger().i(TAG, "request body send to the server" + obj);

    FileManager.writeFile(context, STORAGE_CURRENT_COUNTER, obj);
  }

  private int getCounterInStorage() {
    // The counter is reset to 0 first, so any read or parse failure leaves 0 as the result.
    counter = 0;
    int counterResult;
    try {
      String result = FileManager.readFile(context, STORAGE_CURRENT_COUNTER);
      JSONObject obj = new JSONObject(result);
      counterResult = Integer.parseInt(obj.getString("counter"));
      counter = counterResult;
    } catch (JSONException e) {
      logger().i(TAG, "no counter find in storage");
    } catch (Exception e) {
      logger().i(TAG, "no counter find in storage");
    }
    return counter;
  }

  private void cacheVideo() {

    // Uses this class's header map, which asks for video/mp4 and disables caching, instead of the
    // plain API headers.
    Header[] httpHeaders = api.prepareHttpHeaders(this.getRequestHeaders());
    api.get(null, downloadUrl, httpHeaders, null, getBinaryResponseHandler());
  }

  private Map<String, String> getRequestHeaders() {
    Map<String, String> headers = api.getRequestHeaders();
    // Writes into the map returned by api.getRequestHeaders and returns that same map.
    headers.put("Accept", HTTP_ACCEPT_HEADER);
    headers.put("Cache-control", "no-cache");
    return headers;
  }

  /**
   * Process general workflow for receiving binary data (video) from AsyncHttpClient Floop
   */
  private ResponseHandlerInterface getBinaryResponseHandler() {
    // BinaryHttpResponseHandler only accepts responses whose content type matches these patterns
    // and reports other responses through onFailure.
    String[] allowedTypes = new String[]{HTTP_ACCEPT_HEADER};

    return new BinaryHttpResponseHandler(allowedTypes) {
      @Override
      public void onStart() {
        onStartCacheVideo();
      }

      @Override
      public void onProgress(int bytesWritten, int totalSize) {
        // progress is not reported
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        logger().i(TAG, "onSuccess sync videoAds to cache - response statusCode= " + statusCode + " /// detail= " + responseBody);
        // A video that could not be written is a failed download.
        if (saveInCache(responseBody)) {
          onSuccessCacheVideo();
        } else {
          onFailureCacheVideo(statusCode);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        logger().e(TAG, "onFailure - sync videoAds to cache - response statusCode= " + statusCode + " /// Throwable= " + error);
        FloopSDKApiManager.debugHeaders(headers);
        onFailureCacheVideo(statusCode);
      }
    };
  }

  /******************************************
   * *********** LOCAL CACHE STORAGE ***********
   ******************************************/
  private void onStartCacheVideo() {
    videoAdsDownloadUrlInternalReadyListener.onStart("onStartCacheVideo");
  }

  /**
   * Stops retries and, through the internal listener, marks the status initialized.
   */
  private void onSuccessCacheVideo() {
    retryServiceConnexion.stop();
    videoAdsDownloadUrlInternalReadyListener.onSuccess("onSuccessCacheVideo");
  }

  /**
   * Unlike a URL failure, a caching failure starts the retry service whatever the status code.
   */
  private void onFailureCacheVideo(int code) {
    videoAdsDownloadUrlInternalReadyListener.onFailure(code, "onFailureCacheVideo");
    retryServiceConnexion.start();
  }

  private boolean saveInCache(byte[] fileContent) {
    FileOutputStream fos = null;
    try {
      logger().d(TAG, "context.getFilesDir()" + context.getFilesDir());
      String fileName = STORAGE_PREFIXE_FILENAME + video_provider_id;
      // MODE_PRIVATE replaces any earlier file with the same provider id.
      fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      fos.write(fileContent);
      fos.close();
      // The cache is pointed at the file only after the write and close succeed; on an exception
      // it keeps its previous current entry.
      updateCacheManager(fileName);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException closing) {
        closing.printStackTrace();
      }
      return false;
    }
  }

  private String getVideoFilePathFromCache() {
    // Resolves the current file name inside the app's files directory, so it is only meaningful
    // after a success has set the current entry.
    String currentFilename = cacheManager.get(STORAGE_CURRENT_FILENAME);
    File videoFile = context.getFileStreamPath(currentFilename);
    return videoFile.getAbsolutePath();
  }

  /**
   * Get the path of the cached video for playing
   *
   * @return String
   */
  public String getVideoUrl() {
    return getVideoFilePathFromCache();
  }

  /**
   * Get the status of the download url feature
   *
   * @return String
   */
  String getStatus() {
    return videoAdDownloadUrlStatus.status();
  }

  private void updateCacheManager(String fileName) {
    // save the current Video in cache
    String oldFilePath = cacheManager.get(STORAGE_CURRENT_FILENAME);

    // The previous current file is kept as its own entry unless the cache is full or the same file
    // is chosen again. For example, with "_FLOOP_VideoAds_7" current and "_FLOOP_VideoAds_9" new,
    // the entry 7→7 is added and then current becomes 9.
    if (oldFilePath != null && !cacheManager.isFull() && !oldFilePath.equals(fileName)) {
      cacheManager.add(oldFilePath, oldFilePath);
    }
    cacheManager.add(STORAGE_CURRENT_FILENAME, fileName);
    cacheManager.debugCache();
  }

  /**
   * Implement RetryListener
   */
  @Override
  public void retry() {
    // Retries only start a request when the feature is neither loaded nor already loading.
    if (!videoAdDownloadUrlStatus.status().equals(FloopSDKFeatureStatus.STATUS_INITIALIZED)
            && !videoAdDownloadUrlStatus.status().equals(FloopSDKFeatureStatus.STATUS_INITIALIZING)) {
      getDownloadUrlByVideo();
    }
  }

  /**
   * Implement RetryListener
   */
  @Override
  public void stopRetry() {
    logger().d(TAG, "stop retry. close connexion");
  }

  /**
   * The player receives the absolute path of the cached file under the "url" extra.
   */
  void showVideo(String interaction) {
    Intent intent = new Intent(context, AudioPlayerActivity.class);
    intent.putExtra(INTENT_EXTRA_DATA_DL_URL, getVideoUrl());
    intent.putExtra(INTENT_EXTRA_DATA_INTERACTION, interaction);
    context.startActivity(intent);
  }

  /**
   * Same as the single-argument form, plus the skippable duration extra.
   */
  void showVideo(String interaction, String skippableDuration) {
    Intent intent = new Intent(context, AudioPlayerActivity.class);
    intent.putExtra(INTENT_EXTRA_DATA_DL_URL, getVideoUrl());
    intent.putExtra(INTENT_EXTRA_DATA_INTERACTION, interaction);
    intent.putExtra(INTENT_EXTRA_DATA_SKIPPABLE_DURATION, skippableDuration);
    context.startActivity(intent);
  }

  /**
   * Custom internal listener for defining error message when failure
   */
  private interface VideoAdsDownloadUrlInternalReadyListener {

    void onStart(String status);

    void onSuccess(String status);

    void onFailure(int statusCode, String responseString);
  }

  /**
   * Maps each stage to a feature status and forwards it to the listener given to init. onStart
   * fires once for the URL request and again when a download starts, so onInitializingVideoAd can
   * be called twice for one ad.
   */
  private VideoAdsDownloadUrlInternalReadyListener videoAdsDownloadUrlInternalReadyListener = new VideoAdsDownloadUrlInternalReadyListener() {
    @Override
    public void onStart(String status) {
      logger().d(TAG, "------- setVideoAdsReadyListener - onStart() --------- " + status);
      listener.onInitializingVideoAd();
    }

    @Override
    public void onSuccess(String status) {
      logger().d(TAG, "------- setVideoAdsReadyListener - onSuccess() --------- " + status);
      videoAdDownloadUrlStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZED);
      listener.onSuccessVideoAd();
    }

    @Override
    public void onFailure(int statusCode, String responseString) {
      logger().d(TAG, "------- setVideoAdsReadyListener - onFailure() --------- " + "// status code=" + statusCode + " // message=" + responseString);
      videoAdDownloadUrlStatus.updateStatus(FloopSDKFeatureStatus.STATUS_FAILED);
      // The message joins the code and the text, for example "500 - onFailureCacheVideo".
      listener.onFailureVideoAd(statusCode + " - " + responseString);
    }

  };

  private FloopSDKLogger logger() {
    return FloopSDKManager.sharedInstance().logger();
  }

  private FloopSDKManager floopManager() {
    return FloopSDKManager.sharedInstance();
  }

  private NetworkManager networkManager() {
    return FloopSDKManager.sharedInstance().networkManager();
  }

}

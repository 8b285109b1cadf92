package com.alnevia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alnevia.android.sdk.utils.FileManager;

/**
 *
 * This class provides the post-play web view shown after a video ad, as a Singleton.
 *
 */
class VideoAdPostPlay implements WebViewButtonListener {

  private static final String TAG = "VideoAdPostPlay";
  private static final String ANALYTICS_FUNNEL_NAME = "VideoAdsPostPlay";
  private static VideoAdPostPlay instance = null;
  private WebViewFeatures webViewFeatures;
  private Context context;

  private boolean inProgressCTA = false;

  /**
   * The SDK context is used until init replaces it. onRightButtonTapped casts it to Activity, so
   * init must receive an Activity.
   */
  VideoAdPostPlay() {
    webViewFeatures = new WebViewFeatures();
    webViewFeatures.setUpAnalyticsFunnelName(ANALYTICS_FUNNEL_NAME);
    context = FloopSDKManager.sharedInstance().getContext();
  }

  /**
   * Singleton instance method for current class
   *
   * @return this current instance
   */
  static VideoAdPostPlay sharedInstance() {
    if (instance == null) {
      instance = new VideoAdPostPlay();
    }
    return instance;
  }

  void showVideoAdPostPlay() {
    // The CTA flag is set before launch and cleared on web view failure or either button.
    setInProgressCTA(true);
    Intent intent = new Intent(context, WebViewActivity.class);
    // Tells WebViewActivity to show the post-play feature.
    intent.putExtra("feature", WebViewFeaturesEnum.VideoAdPostPlay);
    context.startActivity(intent);
  }

  /**
   * Init method to be called before using
   *
   * @param context     the activity context
   * @param webview     the web view to display
   * @param progressBar the progress bar shown while loading
   */
  void init(Context context, WebView webview, ProgressBar progressBar) {
    this.context = context;
    webViewFeatures.init(context, webview, progressBar);
    webViewFeatures.setListenerWebViewAppInterface(this);
  }

  /**
   * Load the post-play page for the given source and selected app
   *
   * @param source
   * @param selectedAppID
   */
  void load(String source, String selectedAppID) {
    webViewFeatures.setUpResourcePath(resourcePath(context, source, selectedAppID));
    webViewFeatures.load(selectedAppID);
  }

  /**
   * Building resource url path and use it
   *
   * @param context to retrieve the appID from the config file
   * @param source
   * @param selectedAppID
   */
  private String resourcePath(Context context, String source, String selectedAppID) {
    // Retrieve resource path with a default app Id.
    String appID = floopManager().getAppID();

    // if default app id not found
    if (appID == null) {
      // Retrieve resource path with associated app Id
      appID = FileManager.get(
              context,
              floopSDKApiManager().getFileNameConfig(),
              "appID");
    }
    // The config file's appID is used only when the manager has none.
    return makeUrl(appID, source, selectedAppID);
  }

  /**
   * Building resource url path
   *
   * @param appID to integrate with a default app Id.
   * @param source
   * @param selectedAppID
   */
  private String makeUrl(String appID, String source, String selectedAppID) {
    StringBuilder url = new StringBuilder();
    // Example: /apps/A1/videoAdsPostPlay/src/B2/view/
    url.append("/apps/")
            .append(appID)
            .append("/videoAdsPostPlay/")
            .append(source)
            .append("/")
            .append(selectedAppID)
            .append("/view/");
    return url.toString();
  }

  /**
   * Called on onStop of the current activity
   */
  void onStop(Activity activity) {
    logger().d(TAG, "method onStop was call CTA");
    webViewFeatures.onCloseWebViewNotify();
  }

  /**
   * A failed page counts as a completed video with no CTA click, and the next video URL is
   * requested.
   */
  void onFailureWebView(int statusCode, String pageUrl) {
    setInProgressCTA(false);
    VideoAd.sharedInstance().setAdInProgress(false);

    // ask for a new downloadUrl
    VideoAdDownloadUrl.sharedInstance().getDownloadUrlByVideo();

    if (VideoAd.sharedInstance().alneViaAdsListener() != null) {
      logger().d(TAG, "---- onVideoCompleted: videoCompleted=true | ctaClicked=false");
      VideoAd.sharedInstance().alneViaAdsListener().onVideoCompleted(true, false);
    }
  }

  public boolean isInProgressCTA() {
    return inProgressCTA;
  }

  public void setInProgressCTA(boolean CTAInProgress) {
    this.inProgressCTA = CTAInProgress;
  }

  @Override
  public void onRightButtonTapped() {
    logger().d(TAG, "==== onRightButtonTapped ====");
    if (VideoAd.sharedInstance().alneViaAdsListener() != null) {
      logger().d(TAG, "---- onVideoCompleted: videoCompleted=true | ctaClicked=false");
      VideoAd.sharedInstance().alneViaAdsListener().onVideoCompleted(true, false);
    }

    // Clears ad state before requesting the next video, whose request also resets the replay flag.
    setInProgressCTA(false);
    VideoAd.sharedInstance().setAdInProgress(false);
    VideoAd.sharedInstance().setVideoReplayed(false);

    // ask for a new downloadUrl
    VideoAdDownloadUrl.sharedInstance().getDownloadUrlByVideo();
    ((Activity) context).finish();
  }

  @Override
  public void onLeftButtonClicked(Activity activity) {
    logger().d(TAG, "==== onLeftButtonClicked ====");
    setInProgressCTA(false);
    VideoAd.sharedInstance().setAdInProgress(false);
    // Replay shows the same cached video without requesting a new URL. Setting the flag before
    // showVideo marks that playback as a replay.
    VideoAd.sharedInstance().setVideoReplayed(true);
    FloopSDKManager.sharedInstance().showVideo();
    activity.finish();
  }

  private FloopSDKLogger logger() {
    return FloopSDKManager.sharedInstance().logger();
  }

  private FloopSDKManager floopManager() {
    return FloopSDKManager.sharedInstance();
  }

  private FloopSDKApiManager floopSDKApiManager() {
    return FloopSDKManager.sharedInstance().floopSDKApiManager();
  }

}

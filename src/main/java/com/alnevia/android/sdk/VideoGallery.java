/*
 * Shows a video gallery page in a WebView by building its relative web path and handing it to a
 * WebViewFeatures helper that does the loading. The single shared instance needs init with the
 * context and views, and a gallery ID, before load runs; load also runs when the SDK client
 * reports success.
 */
package com.alnevia.android.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alnevia.android.sdk.utils.FileManager;

class VideoGallery implements FloopSDKListener {

  private static final String TAG = "VideoGallery";
  private static final String ANALYTICS_FUNNEL_NAME = "VideoGallery";
  private static VideoGallery instance;

  private String videoGalleryID;
  private Context context;

  /**
   * Tagged with the VideoGallery analytics funnel name in the constructor, before any init call.
   */
  private WebViewFeatures webViewFeatures = new WebViewFeatures();

  private VideoGallery() {

    webViewFeatures.setUpAnalyticsFunnelName(ANALYTICS_FUNNEL_NAME);
  }

  public static VideoGallery sharedInstance() {
    if(instance == null) {
      instance = new VideoGallery();
    }
    return instance;
  }

  VideoGallery init(Context context, WebView iv, ProgressBar pb) {

    this.context = context;
    webViewFeatures.init(context, iv, pb);
    return this;
  }

  void setListener(WebViewListener listener) {
    webViewFeatures.setUpListener(listener);
  }

  void setVideoGalleryID(String videoGalleryID) {
    this.videoGalleryID = videoGalleryID;
  }

  void load() {
    webViewFeatures.setUpResourcePath(resourcePath(context));
    webViewFeatures.load(videoGalleryID);
  }

  String resourcePath(Context context) {
    StringBuilder url = new StringBuilder();
    String appID = floopManager().getAppID();
    // Falls back to the app ID saved under the appID key of the SDK config file when the manager
    // has none; with app ID a1 and gallery g7 the path is /apps/a1/videoGalleries/g7/view/.
    if(appID == null) {
      appID = FileManager.get(context, floopSDKApiManager().getFileNameConfig(), "appID");
    }
    url.append("/apps/").append(appID).append("/videoGalleries/").append(videoGalleryID).append("/view/");

    return url.toString();
  }

  public void onStop() {
    webViewFeatures.onCloseWebViewNotify();
  }

  @Override
  public void onSuccessFloopClient() {
    load();
  }

  @Override
  public void onFailureFloopClient(int statusCode, String error) {}

  @Override
  public void onInitializingFloopClient() {}

  // Helpers

  private FloopSDKManager floopManager() {
    return FloopSDKManager.sharedInstance();
  }

  private FloopSDKApiManager floopSDKApiManager() {
    return FloopSDKManager.sharedInstance().floopSDKApiManager();
  }

}

/*
 * Sets up a launcher button for a video gallery through a ButtonFeatures helper and tracks the
 * button's state in its own feature status. Either init marks the status INITIALIZING and stores
 * the gallery ID and context. load or loadForGameEngine then builds the icon path and hands off to
 * the helper, whose success and failure callbacks mark the status INITIALIZED or FAILED and pass
 * the result to the game engine listener if one is set. A successful SDK client start calls load.
 */
package com.alnevia.android.sdk;

import android.content.Context;
import android.widget.ImageButton;

import com.alnevia.android.sdk.utils.FileManager;

class VideoGalleryButton implements FloopSDKListener, FloopSDKFeatureStatusListener {

  private static final String TAG = "VideoGalleryButton";
  private static final String ANALYTICS_FUNNEL_NAME = "VideoGallery";

  private static VideoGalleryButton instance;
  private FloopSDKFeatureStatus videoGalleryBtnStatus;
  private ButtonFeatures btnFeatures = new ButtonFeatures(this);

  private GameEngineButtonListener gameEngineListener;

  private String galleryID;
  private Context context;

  VideoGalleryButton() {
    btnFeatures.setUpAnalyticsFunnelName(ANALYTICS_FUNNEL_NAME);
    videoGalleryBtnStatus = new FloopSDKFeatureStatus(TAG);
  }

  static VideoGalleryButton sharedInstance() {
    if(instance == null) {
      instance = new VideoGalleryButton();
    }
    return instance;

  }

  VideoGalleryButton init(Context context, String galleryId, String iconPath, GameEngineButtonListener gameEngineListener) {
    videoGalleryBtnStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);

    this.galleryID = galleryId;
    this.context = context;
    this.gameEngineListener = gameEngineListener;

    btnFeatures.init(context, iconPath);
    btnFeatures.setUpWebViewFeaturesEnum(WebViewFeaturesEnum.VideoGallery);

    return this;
  }

  // if you want to manage the button by yourself
  VideoGalleryButton init(Context context, String galleryId, ImageButton btn) {
    videoGalleryBtnStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);

    this.galleryID = galleryId;
    this.context = context;

    btnFeatures.init(context, btn);
    btnFeatures.setUpWebViewFeaturesEnum(WebViewFeaturesEnum.VideoGallery);

    return this;
  }

  public void load() {
    btnFeatures.setUpResourcePath(resourcePath(context));
    btnFeatures.load(this);
  }

  void loadForGameEngine() {
    btnFeatures.setUpResourcePath(resourcePath(context));
    btnFeatures.loadForGameEngine(this);
  }

  private String resourcePath(Context context) {
    String appID = floopManager().getAppID();
    // Uses the app ID saved under the appID key of the SDK config file when the manager has none.
    if(appID == null) {
      appID = FileManager.get(context, floopSDKApiManager().getFileNameConfig(), "appID");
    }
    return makeUrl(appID);
  }

  private String makeUrl(String appID) {
    StringBuilder url = new StringBuilder();

    // For app ID a1 and gallery g7 this gives /apps/a1/videoGalleries/Android/buttonIcon/g7/; a
    // gallery ID that was never set appears as the text null.
    url.append("/apps/").append(appID).append("/videoGalleries/").append("Android/").append("buttonIcon/").append(galleryID).append("/");

    return url.toString();
  }

  @Override
  public void onSuccessFloopClient() {
    logger().i(TAG, "[Video-Gallery Button] Initialize launcher with SDK status=" + floopSDKStatus().status());
    // Takes the regular load path, not loadForGameEngine, whichever init was used.
    load();
  }

  @Override
  public void onFailureFloopClient(int statusCode, String error) {}

  @Override
  public void onInitializingFloopClient() {}

  // ButtonFeatures Listener

  @Override
  public void onSuccessFeature() {
    // Only the status and the game engine listener are updated here; nothing is loaded again.
    videoGalleryBtnStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZED);
    if(gameEngineListener != null)
      gameEngineListener.onSuccess();
  }

  @Override
  public void onFailureFeature() {
    videoGalleryBtnStatus.updateStatus(FloopSDKFeatureStatus.STATUS_FAILED);
    if(gameEngineListener != null)
      gameEngineListener.onFailure();
  }

  private FloopSDKManager floopManager() {
    return FloopSDKManager.sharedInstance();
  }

  private FloopSDKApiManager floopSDKApiManager() {
    return FloopSDKManager.sharedInstance().floopSDKApiManager();
  }

  private FloopSDKStatus floopSDKStatus() {
    return FloopSDKManager.sharedInstance().floopSDKStatus();
  }

  private static FloopSDKLogger logger() {
    return FloopSDKManager.sharedInstance().logger();
  }
}

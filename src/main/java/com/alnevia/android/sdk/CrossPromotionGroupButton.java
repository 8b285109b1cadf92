package com.alnevia.android.sdk;

import android.content.Context;
import android.widget.ImageButton;

import com.alnevia.android.sdk.utils.FileManager;

/**
 * The class provides helper functions to create a cross promotion button
 * The class is Singleton
 * <p/>
 * Method to use :
 * - init
 * - load
 * <p/>
 * Delegate (optional):
 * If you are using this integration in a game engine, you can use this object to listen the reponse from the cross promotion sdk
 */

class CrossPromotionGroupButton implements FloopSDKListener, FloopSDKFeatureStatusListener {
    private static final String TAG = "CrossPromotionGroupButton";
    private static final String ANALYTICS_FUNNEL_NAME = "InAppCrossPromotion";
    // MARK: singleton pattern
    private static CrossPromotionGroupButton instance;
    /**
     * Field initialisers run before the constructor body, so btnFeatures exists when the
     * constructor sets its funnel name.
     */
    private ButtonFeatures btnFeatures = new ButtonFeatures(this);
    private FloopSDKFeatureStatus crossPromotionBtnStatus;
    private String crossPromotionGroupName;
    private Context context;
    private GameEngineButtonListener gameEngineListener;

    CrossPromotionGroupButton() {
        btnFeatures.setUpAnalyticsFunnelName(ANALYTICS_FUNNEL_NAME);
        this.crossPromotionBtnStatus = new FloopSDKFeatureStatus(TAG);
    }

    static CrossPromotionGroupButton sharedInstance() {
        if (instance == null) {
            instance = new CrossPromotionGroupButton();
        }
        return instance;
    }

    /**
     * Initializes the button, saving its icon to the given path
     *
     * @param context                it accept activity
     * @param crossPromotionGroupName it accept crossPromotionGroupName that defined in your FloopStudio
     * @param saveIconToPath         path where the button icon is saved
     * @param gameEngineListener     is optional, notified when the button feature succeeds or fails
     * @return CrossPromotionGroupButton instance
     */
    public CrossPromotionGroupButton init(Context context,
                                          String crossPromotionGroupName,
                                          String saveIconToPath,
                                          final GameEngineButtonListener gameEngineListener) {

        // Status goes to INITIALIZING before anything else, so a status read during setup never
        // shows the previous outcome.
        crossPromotionBtnStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);
        this.crossPromotionGroupName = crossPromotionGroupName;
        this.context = context;
        this.gameEngineListener = gameEngineListener;


        btnFeatures.init(context, saveIconToPath);

        btnFeatures
                .setUpWebViewFeaturesEnum(WebViewFeaturesEnum.CrossPromotionGroup);

        return this;
    }

    /**
     * Initializes the button with an existing ImageButton.
     *
     * @param context                it accept activity
     * @param crossPromotionGroupName it accept crossPromotionGroupName that defined in your FloopStudio
     * @param crossPromotionBtn      ImageButton used for the cross promotion
     * @return CrossPromotionGroupButton instance
     */
    public CrossPromotionGroupButton init(Context context,
                                          String crossPromotionGroupName,
                                          ImageButton crossPromotionBtn) {

        // This overload never assigns gameEngineListener, so the singleton keeps whatever listener
        // an earlier init set.
        crossPromotionBtnStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZING);
        this.crossPromotionGroupName = crossPromotionGroupName;
        this.context = context;

        btnFeatures.init(context, crossPromotionBtn);

        btnFeatures
                .setUpWebViewFeaturesEnum(WebViewFeaturesEnum.CrossPromotionGroup);

        return this;
    }

    /**
     * Request image button to show up
     */
    public void load() {
        // The path is built on every load, not in init, so it uses the app ID available at that
        // moment.
        btnFeatures.setUpResourcePath(resourcePath(this.context));
        btnFeatures.load(this);
    }

    // load method for gameEngine
    void loadForGameEngine() {
        btnFeatures.setUpResourcePath(resourcePath(this.context));
        btnFeatures.loadForGameEngine(this);
    }

    /**
     * @param appContext : context of current android Activity
     * @return String : relative url for webview service
     */
    // MARK: private methods
    private String resourcePath(Context appContext) {

        // The app ID comes from the manager first, then from the stored "appID" value in the
        // config file.
        String appID = floopManager().getAppID();

        if (appID == null) {
            appID = FileManager.get(appContext, floopSDKApiManager().getFileNameConfig(), "appID");
        }

        String urlPath;

        // A null or empty group name both give the group-less URL.
        if (crossPromotionGroupName != null && crossPromotionGroupName.length() > 0) {
            urlPath = makeUrl(appID, crossPromotionGroupName);
        } else {
            urlPath = makeUrl(appID);
        }

        return urlPath;
    }

    /**
     * With app ID "42": "/apps/42/crossPromotionGroups/Android/buttonIcon/?host_version=1.0". Only
     * this form carries the host_version query.
     */
    private String makeUrl(String appId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("/apps/")
                .append(appId)
                .append("/crossPromotionGroups/")
                .append("Android")
                .append("/")
                .append("buttonIcon")
                .append("/")
                .append("?host_version=1.0");

        return urlBuilder.toString();
    }

    /**
     * With app ID "42" and group "summer":
     * "/apps/42/crossPromotionGroups/Android/buttonIcon/summer/".
     */
    private String makeUrl(String appId, String crossGroupName) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("/apps/")
                .append(appId)
                .append("/crossPromotionGroups/")
                .append("Android")
                .append("/")
                .append("buttonIcon")
                .append("/")
                .append(crossGroupName)
                .append("/");

        return urlBuilder.toString();
    }

    // MARK: FloopSDKListener
    @Override
    public void onSuccessFloopClient() {
        logger().i(TAG, "[Cross-Promotion Button] Initialize launcher with SDK status=" + floopSDKStatus().status());

        // Once the SDK client reports success, the button loads.
        load();
    }

    @Override
    public void onFailureFloopClient(int statusCode, String errorResponse) {
        // DON'T LISTEN THESE EVENTS HERE, EXCEPTED IF YOU NEED TO DO SOMETHING FOR EACH CASE:
    }

    @Override
    public void onInitializingFloopClient() {
    }

    // MARK: FloopSDKFeatureStatusListener

    /**
     * Method to listen the status of launcher integration
     */
    @Override
    public void onSuccessFeature() {
        // The status is updated before the game engine is notified, so the callback sees
        // INITIALIZED.
        this.crossPromotionBtnStatus.updateStatus(FloopSDKFeatureStatus.STATUS_INITIALIZED);
        if (gameEngineListener != null) {
            gameEngineListener.onSuccess();
        }
    }

    @Override
    public void onFailureFeature() {
        this.crossPromotionBtnStatus.updateStatus(FloopSDKFeatureStatus.STATUS_FAILED);
        if (gameEngineListener != null) {
            gameEngineListener.onFailure();
        }
    }


    // MARK: private handy method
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

/*
 * Singleton that loads the cross-promotion web view for the app, optionally for one named group.
 * It owns a WebViewFeatures tagged with the cross-promotion funnel. Callers init it with the
 * views, optionally set a group name and listener, then call load, which proceeds only when the
 * SDK status reports it is initialized. Its onSuccessFloopClient callback also calls load, so the
 * view loads once the client finishes initializing.
 */
package com.alnevia.android.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alnevia.android.sdk.utils.FileManager;

class CrossPromotionGroup implements FloopSDKListener {

    private static final String TAG = "CrossPromotionGroup";
    /**
     * Same text as the AnalyticsFunnel.InAppCrossPromotion constant name.
     */
    private static final String ANALYTICS_FUNNEL_NAME = "InAppCrossPromotion";

    private WebViewFeatures webViewFeatures;

    private String crossPromotionGroupName;

    private Context context;

    private static CrossPromotionGroup instance = null;

    private CrossPromotionGroup() {
        webViewFeatures = new WebViewFeatures();
        webViewFeatures.setUpAnalyticsFunnelName(ANALYTICS_FUNNEL_NAME);
    }

    public static CrossPromotionGroup sharedInstance() {
        if (instance == null) {
            instance = new CrossPromotionGroup();

        }
        return instance;
    }

    /**
     * Returns this so calls can be chained.
     */
    CrossPromotionGroup init(Context context, WebView webView, ProgressBar progressBar) {
        this.context = context;
        webViewFeatures.init(context, webView, progressBar);

        return this;
    }

    void setCrossPromotionGroupName(String crossPromotionGroupName) {
        this.crossPromotionGroupName = crossPromotionGroupName;
    }

    void setListener(WebViewListener webViewListener) {
        webViewFeatures.setUpListener(webViewListener);
    }

    void load() {
        // The path is rebuilt on every load, so a changed group name or app ID takes effect.
        if (floopSDKStatus().ensureInitialized()) {
            webViewFeatures.setUpResourcePath(resourcePath(context));
            webViewFeatures.load(crossPromotionGroupName);
        }
    }

    private String resourcePath(Context context) {
        // Falls back to the "appID" value in the saved config file when the manager has none.
        String appID = floopManager().getAppID();

        if (appID == null) {
            appID = FileManager.get(context, floopSDKApiManager().getFileNameConfig(), "appID");
        }
        String path;
        // A null or empty group name selects the app-wide URL.
        if (crossPromotionGroupName != null && crossPromotionGroupName.length() > 0) {
            path = makeUrl(appID, crossPromotionGroupName);
        } else {
            path = makeUrl(appID);
        }
        return path;
    }


    /**
     * For example, appID "42" gives "/apps/42/crossPromotionGroups/Android/view/".
     */
    private String makeUrl(String appID) {
        StringBuilder builder = new StringBuilder();

        builder.append("/apps/").append(appID)
                .append("/crossPromotionGroups/")
                .append("Android/")
                .append("view/");
        return builder.toString();
    }

    /**
     * For example, appID "42" and group "spring" give
     * "/apps/42/crossPromotionGroups/Android/view/spring/".
     */
    private String makeUrl(String appID, String crossPromotionGroupName) {
        StringBuilder builder = new StringBuilder();
        builder.append("/apps/").append(appID)
                .append("/crossPromotionGroups/")
                .append("Android/")
                .append("view/")
                .append(crossPromotionGroupName)
                .append("/");
        return builder.toString();
    }


    /**
     * Tells the web view features that the view is closing.
     */
    public void onStop() {
        webViewFeatures.onCloseWebViewNotify();
    }

    @Override
    public void onInitializingFloopClient() {

    }

    @Override
    public void onSuccessFloopClient() {
        load();
    }


    /**
     * A failure is ignored here, so nothing loads until load is called again.
     */
    @Override
    public void onFailureFloopClient(int statusCode, String responseString) {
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
}

/*
 * Connects one WebView and ProgressBar to an SDK page that is loaded from the API base URL.
 * Callers run init first, because it stores the context, view and bar and sets up the
 * WebViewClient; setUpResourcePath and setUpAnalyticsFunnelName must also be called before load.
 * While a page loads, the progress bar is shown, then hidden when the page finishes or fails.
 * Start, finish, failure and close events go to the optional WebViewListener. The page's two
 * JavaScript buttons are forwarded to the WebViewButtonListener on the UI thread. Every load,
 * failure and close is tracked under the funnel name.
 */
package com.alnevia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;

/**
 * Loads one SDK page from the API host into a web view, shows the progress bar while it loads and
 * tells the listeners of the page's events.
 */
class WebViewFeatures {

    private static final String TAG = "WebViewFeatures";
    /**
     * Name under which the page reaches the app's buttons from JavaScript.
     */
    static final String JS_INTERFACE_NAME = "FloopSDK";

    /**
     * Attached to every tracked "WebView.show", "WebView.failed" and "WebView.close" event. It
     * stays null until setUpAnalyticsFunnelName is called.
     */
    private String analyticsFunnelName;
    private String resourcePath;
    /**
     * Must be an Activity: runOnUiThread and leftButtonClicked both cast it.
     */
    private Context context;
    private WebView webView;
    private ProgressBar progressBar;
    private WebViewListener listener;
    private WebViewButtonListener buttonListener;

    void setUpAnalyticsFunnelName(String analyticsFunnelName) {
        this.analyticsFunnelName = analyticsFunnelName;
    }

    /**
     * Must run before setListenerWebViewAppInterface and load, because both use the webView and
     * progressBar fields set here.
     */
    void init(Context context, WebView webView, ProgressBar progressBar) {
        this.context = context;
        this.webView = webView;
        this.progressBar = progressBar;
        // The page needs its script to run before it can call the JS_INTERFACE_NAME methods.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewFeatures.this.progressBar.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onPageStartedWebView();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewFeatures.this.progressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPageFinishedWebView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                WebViewFeatures.this.progressBar.setVisibility(View.GONE);
                // A failure is tracked before any listener is told.
                analyticsManager().trackSdkEvent("WebView.failed", analyticsFunnelName);
                if (listener != null) {
                    listener.onFailureWebView(failingUrl, errorCode, description);
                }
                // Beyond the general listener, a post-play button listener is also sent the error
                // code and failing URL.
                if (buttonListener instanceof VideoAdPostPlay) {
                    ((VideoAdPostPlay) buttonListener).onFailureWebView(errorCode, failingUrl);
                }
            }
        });
    }

    /**
     * Optional: every callback checks for null before using it.
     */
    void setUpListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * The page calls FloopSDK.rightButtonTapped() or FloopSDK.leftButtonClicked().
     */
    void setListenerWebViewAppInterface(WebViewButtonListener buttonListener) {
        this.buttonListener = buttonListener;
        // WebView calls @JavascriptInterface methods on its own background thread, so each button
        // hands its work to the UI thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void rightButtonTapped() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The listener is read from the field at tap time, not captured when the
                        // interface is added.
                        WebViewFeatures.this.buttonListener.onRightButtonTapped();
                    }
                });
            }

            @JavascriptInterface
            public void leftButtonClicked() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Only the left button passes the hosting activity on to the listener.
                        WebViewFeatures.this.buttonListener.onLeftButtonClicked((Activity) context);
                    }
                });
            }
        }, JS_INTERFACE_NAME);
    }

    private void runOnUiThread(Runnable runnable) {
        ((Activity) context).runOnUiThread(runnable);
    }

    void setUpResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    void load(String featureId) {
        // The event carries featureId only when one is given; a null id sends an empty map.
        HashMap params = new HashMap();
        if (featureId != null) {
            params.put("featureId", featureId);
        }
        analyticsManager().trackSdkEvent("WebView.show", analyticsFunnelName, params);
        // Shown here so the bar appears before onPageStarted fires.
        progressBar.setVisibility(View.VISIBLE);
        // The base URL and resourcePath are joined with nothing between them, so resourcePath must
        // carry any separator it needs.
        String url = api().baseApiUrl() + resourcePath;
        FloopSDKManager.sharedInstance().logger().d(TAG, "load url=" + url);
        // The API manager's request headers go out with the page request.
        webView.loadUrl(url, api().getRequestHeaders());
    }

    /**
     * The owner calls this when the page closes, so the close is tracked and reported.
     */
    void onCloseWebViewNotify() {
        analyticsManager().trackSdkEvent("WebView.close", analyticsFunnelName);
        if (listener != null) {
            listener.onCloseWebView();
        }
    }

    /**
     * Looked up from the singleton on every call rather than kept in a field.
     */
    private FloopSDKApiManager api() {
        return FloopSDKManager.sharedInstance().floopSDKApiManager();
    }

    private AnalyticsManager analyticsManager() {
        return FloopSDKManager.sharedInstance().analyticsManager();
    }
}

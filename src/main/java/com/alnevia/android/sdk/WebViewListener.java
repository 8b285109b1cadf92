package com.alnevia.android.sdk;

/**
 * To receive the events of a page that the SDK shows in its web view.
 */
public interface WebViewListener {
    void onPageStartedWebView();

    void onPageFinishedWebView();

    void onFailureWebView(String errorUrl, int errorCode, String description);

    void onCloseWebView();
}

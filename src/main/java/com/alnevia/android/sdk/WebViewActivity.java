/*
 * Shows one SDK page in a full-screen web view and ends that page's session when the activity
 * stops. onCreate reads which page to show from the launching intent, keeps it in a field and
 * hands the web view and progress bar to the matching FloopSDKManager call. onStop uses the same
 * field to tell that page's singleton to stop.
 */
package com.alnevia.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the SDK page named by the "feature" extra: cross promotion, video gallery or the
 * post-play page of a video ad.
 */
public class WebViewActivity extends Activity {

    /**
     * Set once in onCreate so that onStop talks to the same page that was opened.
     */
    private WebViewFeaturesEnum feature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.webView);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The caller must put this extra in the intent, because both switches in this class depend
        // on it.
        feature = (WebViewFeaturesEnum) getIntent().getSerializableExtra("feature");
        FloopSDKManager manager = FloopSDKManager.sharedInstance();
        switch (feature) {
            case CrossPromotionGroup:
                manager.showCrossPromotionGroup(this, webView, progressBar);
                break;
            case VideoGallery:
                manager.showGallery(this, webView, progressBar);
                break;
            case VideoAdPostPlay:
                manager.showVideoAdPostPlay(this, webView, progressBar);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each page has its own singleton. Only the post-play page also receives this activity
        // when it stops.
        switch (feature) {
            case CrossPromotionGroup:
                CrossPromotionGroup.sharedInstance().onStop();
                break;
            case VideoGallery:
                VideoGallery.sharedInstance().onStop();
                break;
            case VideoAdPostPlay:
                VideoAdPostPlay.sharedInstance().onStop(this);
                break;
        }
    }
}

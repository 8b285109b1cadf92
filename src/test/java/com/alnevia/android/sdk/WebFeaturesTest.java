/*
 * Sets up the cross promotion and video gallery launchers on a plain ImageButton, waits for the
 * icon, taps the button and checks the WebViewActivity page that opens. Checks cover the page's
 * URL, its FP-ClientID header, the progress bar and the WebViewListener events recorded in
 * pageEvents. setUp resets the SDK and builds a fresh host and button. Each test calls boot before
 * setting up a feature. tapAndLoad calls the page's WebViewClient callbacks by hand to play the
 * loading. One test loads CrossPromotionGroupButton directly with a save path and checks that the
 * icon is written, or that writing fails.
 */
package com.alnevia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Cross promotion and the video gallery: a launcher button whose tap opens the feature's page. */
@RunWith(RobolectricTestRunner.class)
public class WebFeaturesTest {

    /**
     * Each callback adds one word, with the code for failures, so toString gives the event order,
     * e.g. "[started, finished, failed -2, closed]".
     */
    private final List<String> pageEvents = new ArrayList<>();
    private final WebViewListener listener = new WebViewListener() {
        public void onPageStartedWebView() { pageEvents.add("started"); }
        public void onPageFinishedWebView() { pageEvents.add("finished"); }
        public void onFailureWebView(String errorUrl, int errorCode, String description) { pageEvents.add("failed " + errorCode); }
        public void onCloseWebView() { pageEvents.add("closed"); }
    };
    private Activity host;
    private ImageButton button;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        button = new ImageButton(host);
    }

    /**
     * Only starts the SDK and does not wait; each caller waits for what it needs, such as the icon
     * in tapAndLoad or isInitialized.
     */
    private void boot() throws Exception {
        FloopSDKManager.sharedInstance().startWithAppKey(host, "demo-app-key", SdkTestSupport.quietListener(), SdkTestSupport.floopHost());
    }

    /** After the boot: waits for the icon, taps the button and plays the page's loading; returns the page. */
    private ActivityController<WebViewActivity> tapAndLoad(String expectedPath) throws Exception {
        // No icon may be set before loading; up to 10 seconds are then allowed for it to appear.
        assertNull(button.getDrawable());
        SdkTestSupport.runUntil(() -> button.getDrawable() != null, Duration.ofSeconds(10));

        button.performClick();
        ActivityController<WebViewActivity> page = SdkTestSupport.followWithController(WebViewActivity.class);
        WebView webView = (WebView) page.get().findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(SdkTestSupport.floopHost() + "/api" + expectedPath, url);
        // The load must carry an FP-ClientID header, and the progress bar stays visible until the
        // page finishes.
        assertNotNull(shadowOf(webView).getLastAdditionalHttpHeaders().get("FP-ClientID"));
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.progressBar).getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling start and then finish on the client records started and finished and must hide
        // the progress bar.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, page.get().findViewById(R.id.progressBar).getVisibility());
        return page;
    }

    @Test
    public void crossPromotionShowsItsIconAndPage() throws Exception {
        boot();
        FloopSDKManager.sharedInstance().setUpCrossPromotion(button, listener);
        ActivityController<WebViewActivity> page = tapAndLoad("/apps/demo-app/crossPromotionGroups/Android/view/");
        page.get().onBackPressed();
        // closed is recorded after back, pause and stop, without destroy.
        page.pause().stop();
        assertEquals("[started, finished, closed]", pageEvents.toString());
    }

    @Test
    public void aButtonSetUpWithASavePathWritesItsIconOnLoadOrFailsWhenItCannot() throws Exception {
        boot();
        List<String> outcomes = new ArrayList<>();
        GameEngineButtonListener told = new GameEngineButtonListener() {
            public void onSuccess() { outcomes.add("saved"); }
            public void onFailure() { outcomes.add("failed"); }
        };
        // The button is loaded directly rather than through the manager, so the test waits for
        // isInitialized itself.
        SdkTestSupport.runUntil(() -> FloopSDKStatus.sharedInstance().isInitialized(), Duration.ofSeconds(10));
        File icon = new File(host.getCacheDir(), "xp.png");
        CrossPromotionGroupButton.sharedInstance().init(host, "", icon.getPath(), told).load();
        SdkTestSupport.runUntil(() -> outcomes.size() == 1, Duration.ofSeconds(10));
        // The first save must report saved, and the file must decode 96 pixels wide.
        assertEquals(96, BitmapFactory.decodeFile(icon.getPath()).getWidth());

        // A path whose folder does not exist must report failure, making the outcomes [saved,
        // failed].
        File noFolder = new File(host.getCacheDir(), "missing/xp.png");
        CrossPromotionGroupButton.sharedInstance().init(host, "", noFolder.getPath(), told).load();
        SdkTestSupport.runUntil(() -> outcomes.size() == 2, Duration.ofSeconds(10));
        assertEquals("[saved, failed]", outcomes.toString());
    }

    @Test
    public void theVideoGalleryShowsItsIconAndPage() throws Exception {
        boot();
        FloopSDKManager.sharedInstance().setUpVideoGallery(button, "gallery-1", listener);
        ActivityController<WebViewActivity> page = tapAndLoad("/apps/demo-app/videoGalleries/gallery-1/view/");
        WebView webView = (WebView) page.get().findViewById(R.id.webView);
        // Error -2 ("host lookup") reaches the listener as failed -2; closed then follows from
        // pause and stop alone, with no back press.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", "http://lost/");
        page.pause().stop();
        assertEquals("[started, finished, failed -2, closed]", pageEvents.toString());
    }
}

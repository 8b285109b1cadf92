/*
 * Walks through one session with the SDK from the host's side and prints each step. It boots with
 * a known key, attaches cross promotion and the video gallery to two image buttons, and waits
 * until both icons load and a video is ready. It then taps each button and drives the opened page
 * through start, finish and back. Next it plays a video ad on a simulated surface and closes its
 * post-play page through the page's JavaScript interface. Finally it stops the SDK and prints the
 * post count.
 */
package com.alnevia.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.alnevia.android.sdk.player.AudioPlayerActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A caller of the SDK, under Robolectric, against the SDK's server stand-in:
 *   mvn -B -ntp test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false -DtestOutputToFile=false
 * It boots the SDK, sets up cross promotion and the video gallery, opens both, and shows a video
 * ad to its post-play page. It plays the host's part: the screens, the page loads and the media
 * player.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        String host = SdkTestSupport.floopHost();
        System.out.println("SDK server stand-in on " + host);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FloopSDKManager sdk = FloopSDKManager.sharedInstance();
        sdk.setLogLevel(4);
        sdk.startWithAppKey(game, "demo-app-key", new FloopSDKListener() {
            public void onSuccessFloopClient() { System.out.println("SDK ready: " + FloopSDKStatus.sharedInstance().statusDesc()); }
            public void onFailureFloopClient(int statusCode, String message) { System.out.println("SDK failed: " + statusCode); }
            public void onInitializingFloopClient() { System.out.println("SDK booting"); }
        }, host);

        ImageButton crossPromotion = new ImageButton(game);
        ImageButton gallery = new ImageButton(game);
        WebViewListener pageListener = new WebViewListener() {
            public void onPageStartedWebView() { System.out.println("  page started"); }
            public void onPageFinishedWebView() { System.out.println("  page finished"); }
            public void onFailureWebView(String url, int code, String description) { System.out.println("  page failed " + code); }
            public void onCloseWebView() { System.out.println("  page closed"); }
        };
        sdk.setUpCrossPromotion(crossPromotion, pageListener);
        sdk.setUpVideoGallery(gallery, "gallery-1", pageListener);
        // All three conditions depend on work the SDK finishes later, so the looper runs until
        // both buttons have a drawable and hasVideo is true.
        SdkTestSupport.runUntil(() -> crossPromotion.getDrawable() != null && gallery.getDrawable() != null
                && sdk.hasVideo(), Duration.ofSeconds(30));
        System.out.println("Launcher icons loaded; hasVideo=" + sdk.hasVideo());

        for (ImageButton button : new ImageButton[]{crossPromotion, gallery}) {
            button.performClick();
            // The tap only records an intent; followWithController builds the WebViewActivity from
            // it, and its feature extra names the page.
            ActivityController<WebViewActivity> page = SdkTestSupport.followWithController(WebViewActivity.class);
            WebView webView = (WebView) page.get().findViewById(R.id.webView);
            String url = shadowOf(webView).getLastLoadedUrl();
            System.out.println("Page " + page.get().getIntent().getSerializableExtra("feature") + ": " + url);
            // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
            // called by hand.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            page.get().onBackPressed();
            // Each page is torn down fully before the next button opens its own.
            page.pause().stop().destroy();
        }

        sdk.showVideo((didComplete, willReward) -> System.out.println("Video completed=" + didComplete + " reward=" + willReward));
        AudioPlayerActivity player = SdkTestSupport.follow(AudioPlayerActivity.class);
        System.out.println("Playing " + player.getIntent().getStringExtra("url"));
        // Every media source becomes a 160 by 120 video lasting 3000 ms, and the player's surface
        // is created so playback can begin.
        SdkTestSupport.playOnSurface((SurfaceView) player.findViewById(R.id.surfaceView), 160, 120, 3000);
        SdkTestSupport.runUntil(player::isFinishing, Duration.ofSeconds(10));
        WebViewActivity postPlay = SdkTestSupport.follow(WebViewActivity.class);
        System.out.println("Post-play page: " + shadowOf((WebView) postPlay.findViewById(R.id.webView)).getLastLoadedUrl());
        Object page = shadowOf((WebView) postPlay.findViewById(R.id.webView)).getJavascriptInterface(WebViewFeatures.JS_INTERFACE_NAME);
        // The page's bridge object is looked up by its interface name, and rightButtonTapped is
        // invoked by reflection as the page's script would invoke it.
        Method close = page.getClass().getMethod("rightButtonTapped");
        close.setAccessible(true);
        close.invoke(page);
        SdkTestSupport.runUntil(postPlay::isFinishing, Duration.ofSeconds(2));
        sdk.stop();
        // posts holds every request sent to the local server in this JVM, not only the requests
        // from this run.
        System.out.println("Events sent to the server: " + SdkTestSupport.floopPosts().size() + " posts");
    }
}

/*
 * Plays video ads through FloopSDKManager.showVideo and records each ads-listener call as
 * "didComplete/willReward" in the completed list. setUp resets the SDK, starts it against
 * floopHost with demo-app-key and waits up to 20 seconds for hasVideo, so each test begins with an
 * ad ready. showVideo opens the player and feeds its surface. tapInPage presses the post-play
 * page's buttons through the WebView's JavaScript interface. One test plays an ad to the end,
 * replays it and closes; the other skips a plain ad and then an A/B test ad.
 */
package com.alnevia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.alnevia.android.sdk.player.AudioPlayerActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /**
     * Each listener call adds one entry, so the size counts completions and toString lists them in
     * order, e.g. "[true/false]".
     */
    private final List<String> completed = new ArrayList<>();
    private final FloopAdsListener adsListener = (didComplete, willReward) -> completed.add(didComplete + "/" + willReward);

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FloopSDKManager.sharedInstance().startWithAppKey(host, "demo-app-key", SdkTestSupport.quietListener(), SdkTestSupport.floopHost());
        SdkTestSupport.runUntil(() -> FloopSDKManager.sharedInstance().hasVideo(), Duration.ofSeconds(20));
    }

    /** Shows the ad and plays the device's part until its player is running. */
    private AudioPlayerActivity showVideo() {
        // This needs a ready video, which setUp or the previous loop round waits for.
        FloopSDKManager.sharedInstance().showVideo(adsListener);
        AudioPlayerActivity player = SdkTestSupport.follow(AudioPlayerActivity.class);
        SdkTestSupport.playOnSurface((SurfaceView) player.findViewById(R.id.surfaceView), 160, 120, 3000);
        return player;
    }

    private static void tapInPage(WebViewActivity page, String button) throws Exception {
        // Fetches the object the WebView exposes under JS_INTERFACE_NAME and calls the named
        // public no-argument method on it, as page script would. setAccessible lets the call go
        // through even when the object's class itself is not public.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface(WebViewFeatures.JS_INTERFACE_NAME);
        Method method = bridge.getClass().getMethod(button);
        method.setAccessible(true);
        method.invoke(bridge);
    }

    @Test
    public void theAdPlaysToTheEndThenThePostPlayPageReplaysOrCloses() throws Exception {
        assertTrue(VideoAdDownloadUrl.sharedInstance().getVideoUrl().endsWith("_FLOOP_VideoAds_501"));
        AudioPlayerActivity player = showVideo();
        // Showing the ad uses up the ready video, so hasVideo is false at once; the test's last
        // line waits for it to turn true again.
        assertFalse(FloopSDKManager.sharedInstance().hasVideo());
        SdkTestSupport.runUntil(player::isFinishing, Duration.ofSeconds(5));

        WebViewActivity postPlay = SdkTestSupport.follow(WebViewActivity.class);
        assertEquals(SdkTestSupport.floopHost() + "/api/apps/demo-app/videoAdsPostPlay/crossPromotion/promo-app-1/view/",
                shadowOf((WebView) postPlay.findViewById(R.id.webView)).getLastLoadedUrl());
        // leftButtonClicked finishes the page and opens a new player. That replay, played to its
        // end, reports nothing, so completed stays empty.
        tapInPage(postPlay, "leftButtonClicked");
        SdkTestSupport.runUntil(postPlay::isFinishing, Duration.ofSeconds(1));
        AudioPlayerActivity replay = SdkTestSupport.follow(AudioPlayerActivity.class);
        SdkTestSupport.playOnSurface((SurfaceView) replay.findViewById(R.id.surfaceView), 160, 120, 3000);
        SdkTestSupport.runUntil(replay::isFinishing, Duration.ofSeconds(5));
        assertTrue(completed.isEmpty());

        WebViewActivity again = SdkTestSupport.follow(WebViewActivity.class);
        // rightButtonTapped closes the second post-play page, and only then does the single
        // completion arrive as true/false.
        tapInPage(again, "rightButtonTapped");
        SdkTestSupport.runUntil(again::isFinishing, Duration.ofSeconds(1));
        assertEquals("[true/false]", completed.toString());
        SdkTestSupport.runUntil(() -> FloopSDKManager.sharedInstance().hasVideo(), Duration.ofSeconds(10));
    }

    @Test
    public void aSkipReportsAtOnceAndAPlainAdAfterAnABTestOneKeepsTheSettingsInteraction() throws Exception {
        // the first ad is plain, the second an A/B test one: skip both
        for (int ad = 0; ad < 2; ad++) {
            AudioPlayerActivity player = showVideo();
            View skip = player.findViewById(R.id.button1);
            SdkTestSupport.runUntil(() -> skip.getVisibility() == View.VISIBLE, Duration.ofSeconds(4));
            skip.performClick();
            assertTrue(player.isFinishing());
            // A skip reports before the next step: one entry after the first ad, two after the
            // second, each false/false.
            assertEquals(ad + 1, completed.size());
            // The download counter must reach ad + 2 (2 after the first skip, 3 after the second)
            // with a video ready before the next round shows one.
            final int nextCounter = ad + 2;
            SdkTestSupport.runUntil(() -> VideoAdDownloadUrl.sharedInstance().getCounter() == nextCounter
                    && FloopSDKManager.sharedInstance().hasVideo(), Duration.ofSeconds(10));
        }
        assertEquals("[false/false, false/false]", completed.toString());

        // the third is plain again: the A/B settings are gone and the ad settings' interaction rules
        assertFalse(VideoAdABTesting.sharedInstance().isABTestingApp());
        // isABTestingApp is false at this point; the test ends once the third ad's skip button is
        // visible within 4 seconds, without tapping it.
        AudioPlayerActivity player = showVideo();
        View skip = player.findViewById(R.id.button1);
        SdkTestSupport.runUntil(() -> skip.getVisibility() == View.VISIBLE, Duration.ofSeconds(4));
    }
}

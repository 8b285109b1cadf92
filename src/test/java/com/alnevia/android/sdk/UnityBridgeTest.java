/*
 * Drives the Unity bridge under Robolectric and checks the strings that reach
 * UnityPlayer.messages. Each string has the form "FloopSdk <callback> <id>.<result>", where the id
 * is the value the bridge call returned. setUp resets the SDK and empties the shared message list
 * before each test, so index and contains checks see only this test's messages. Every test calls
 * startThroughTheBridge, then acts as the user on the gate, video or web feature screen and checks
 * the reply string.
 */
package com.alnevia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.alnevia.android.sdk.player.AudioPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    private Activity game;
    private UnityBridge bridge;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        // The message list is shared and static, so without this clear a message from an earlier
        // test could satisfy a later contains check or sit at index 0.
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The message must match character for character, id and result suffix included; the limit is
     * 15 seconds.
     */
    private static void awaitMessage(String message) throws InterruptedException {
        SdkTestSupport.runUntil(() -> UnityPlayer.messages.contains(message), Duration.ofSeconds(15));
    }

    /**
     * The game points the SDK at the server stand-in with a key the stand-in refuses, then starts
     * it through the bridge, which boots it again with its own key.
     */
    private void startThroughTheBridge() throws Exception {
        // Status must reach Failed within 10 seconds before the bridge is created, so
        // FPBridgeStart performs a fresh start with demo-app-key rather than finding one in
        // progress.
        FloopSDKManager.sharedInstance().startWithAppKey(game, "refused-key", SdkTestSupport.quietListener(), SdkTestSupport.floopHost());
        SdkTestSupport.runUntil(() -> FloopSDKStatus.sharedInstance().status() == FloopSDKStatusEnum.FloopSDKStatusFailed,
                Duration.ofSeconds(10));
        bridge = new UnityBridge();
        // The returned id ties the reply to this call: "FloopSdk FireStartCompleted
        // <id>.Initialized".
        String id = bridge.FPBridgeStart(game, "demo-app-key");
        awaitMessage("FloopSdk FireStartCompleted " + id + ".Initialized");
    }

    @Test
    public void theBridgeFindsUnityAndStartsTheSdk() throws Exception {
        // Constructing the bridge alone must post a FireCheckMessageCompleted entry as the first
        // message, with a 36-character id of hex digits and dashes ending in .success, and make
        // UnityBridge.instance() non-null.
        new UnityBridge();
        assertTrue(UnityPlayer.messages.get(0).matches("FloopSdk FireCheckMessageCompleted [0-9a-f-]{36}\\.success"));
        assertTrue(UnityBridge.instance() != null);

        startThroughTheBridge();
        assertEquals("Initialized", bridge.FPBridgeCurrentStatus());
        // The version string doubles as the assertion message, so a failure prints the actual
        // value.
        assertTrue(bridge.FPBridgeVersion(), bridge.FPBridgeVersion().endsWith("#unity-android"));

        // The first argument becomes the dialog title and the second its message.
        bridge.FPBridgeShowNativeDialog("Hello", "From the game");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("From the game", shadowOf(dialog).getMessage().toString());
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void theGateAndTheVideoAnswerThroughUnityMessages() throws Exception {
        startThroughTheBridge();
        String gate = bridge.FPBridgeShowParentalGate();
        ActivityController<ParentalGateActivity> gateScreen = SdkTestSupport.followWithController(ParentalGateActivity.class);
        // Backing out of the gate means it was not passed, so the reply ends in .false.
        gateScreen.get().onBackPressed();
        gateScreen.pause().stop().destroy();
        awaitMessage("FloopSdk FireShowParentalGateCompleted " + gate + ".false");

        // The call is made only once hasVideo is true, and the reply is checked right after it
        // without waiting, so FireHasVideoCompleted with .true must already be in the list.
        SdkTestSupport.runUntil(() -> FloopSDKManager.sharedInstance().hasVideo(), Duration.ofSeconds(15));
        String hasVideo = bridge.FPBridgeHasVideo();
        assertTrue(UnityPlayer.messages.contains("FloopSdk FireHasVideoCompleted " + hasVideo + ".true"));

        String show = bridge.FPBridgeShowVideo();
        AudioPlayerActivity player = SdkTestSupport.follow(AudioPlayerActivity.class);
        SdkTestSupport.playOnSurface((SurfaceView) player.findViewById(R.id.surfaceView), 160, 120, 3000);
        SdkTestSupport.runUntil(() -> player.findViewById(R.id.button1).isShown(), Duration.ofSeconds(5));
        // Tapping button1 once it shows ends playback early, so the reply carries
        // videoCompleted:false and ctaClicked:false.
        player.findViewById(R.id.button1).performClick();
        assertTrue(UnityPlayer.messages.contains("FloopSdk FireShowVideoCompleted " + show + ".videoCompleted:false,ctaClicked:false"));
    }

    @Test
    public void webFeaturesSaveTheirIconAndShowTheirPage() throws Exception {
        startThroughTheBridge();
        File icon = new File(game.getCacheDir(), "gallery.png");
        String save = bridge.FPBridgeSaveWebFeatureLauncherButtonToPath("VideoGallery", "gallery-1", icon.getPath());
        awaitMessage("FloopSdk FireSaveWebFeatureLauncherButtonToPathCompleted " + save + ".true");
        // The save must report .true, and the written file must decode to a bitmap 96 pixels wide.
        assertEquals(96, BitmapFactory.decodeFile(icon.getPath()).getWidth());

        String show = bridge.FPBridgeShowWebFeature("VideoGallery", "gallery-1");
        ActivityController<WebViewActivity> page = SdkTestSupport.followWithController(WebViewActivity.class);
        // VideoGallery with id gallery-1 maps to /api/apps/demo-app/videoGalleries/gallery-1/view/
        // on floopHost.
        assertEquals(SdkTestSupport.floopHost() + "/api/apps/demo-app/videoGalleries/gallery-1/view/",
                shadowOf((WebView) page.get().findViewById(R.id.webView)).getLastLoadedUrl());
        page.get().onBackPressed();
        // The page is only paused and stopped, not destroyed, and the .completed reply is checked
        // at once.
        page.pause().stop();
        assertTrue(UnityPlayer.messages.contains("FloopSdk FireShowWebFeatureCompleted " + show + ".completed"));
    }
}

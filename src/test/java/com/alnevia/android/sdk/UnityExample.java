package com.alnevia.android.sdk;

import android.app.Activity;
import android.view.SurfaceView;

import com.alnevia.android.sdk.player.AudioPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A Unity game's calls through UnityBridge, under Robolectric, against the SDK's server stand-in
 * and the UnityPlayer stand-in, which prints each message the game would get:
 *   mvn -B -ntp test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false -DtestOutputToFile=false
 * The bridge starts the SDK on its default host, so the game first points the SDK at the stand-in
 * with a key that the stand-in refuses; the bridge's start then boots it with the game's key.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    private static void awaitMessages(int count) throws InterruptedException {
        SdkTestSupport.runUntil(() -> UnityPlayer.messages.size() >= count, Duration.ofSeconds(20));
    }

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FloopSDKManager.sharedInstance().startWithAppKey(game, "refused-key", SdkTestSupport.quietListener(), SdkTestSupport.floopHost());
        SdkTestSupport.runUntil(() -> FloopSDKManager.sharedInstance().floopSDKStatus().status()
                == FloopSDKStatusEnum.FloopSDKStatusFailed, Duration.ofSeconds(10));

        UnityBridge bridge = UnityBridge.instance();
        bridge.FPBridgeStart(game, "demo-app-key");
        awaitMessages(2);
        System.out.println("Status " + bridge.FPBridgeCurrentStatus() + ", version " + bridge.FPBridgeVersion());

        bridge.FPBridgeShowParentalGate();
        ActivityController<ParentalGateActivity> gate = SdkTestSupport.followWithController(ParentalGateActivity.class);
        gate.get().onBackPressed();
        gate.pause().stop().destroy();
        awaitMessages(3);

        SdkTestSupport.runUntil(() -> FloopSDKManager.sharedInstance().hasVideo(), Duration.ofSeconds(20));
        bridge.FPBridgeHasVideo();
        bridge.FPBridgeShowVideo();
        AudioPlayerActivity player = SdkTestSupport.follow(AudioPlayerActivity.class);
        SdkTestSupport.playOnSurface((SurfaceView) player.findViewById(R.id.surfaceView), 160, 120, 3000);
        SdkTestSupport.runUntil(() -> player.findViewById(R.id.button1).isShown(), Duration.ofSeconds(5));
        player.findViewById(R.id.button1).performClick();
        awaitMessages(5);

        File icon = new File(game.getCacheDir(), "cross_promotion.png");
        bridge.FPBridgeSaveWebFeatureLauncherButtonToPath("CrossPromotion", "summer", icon.getPath());
        awaitMessages(6);
        System.out.println("Icon saved to " + icon + " (" + icon.length() + " bytes)");

        bridge.FPBridgeShowWebFeature("CrossPromotion", "summer");
        ActivityController<WebViewActivity> page = SdkTestSupport.followWithController(WebViewActivity.class);
        page.get().onBackPressed();
        page.pause().stop().destroy();
        awaitMessages(7);
        bridge.FPBridgeShowNativeDialog("Floop", "Thanks for playing");
        FloopSDKManager.sharedInstance().stop();
    }
}

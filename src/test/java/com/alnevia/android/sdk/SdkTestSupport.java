package com.alnevia.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import standin.FloopServer;

/**
 * The SDK keeps its state in singletons, which live as long as the test JVM: each test starts
 * from fresh ones. Also plays the host's part around the SDK: its server stand-in, the main
 * looper, the activities it starts, the surface and the media player.
 */
public class SdkTestSupport {

    private static final String[] SINGLETONS = {
            "AnalyticsApiHelper", "AnalyticsManager", "CrossPromotionGroup", "CrossPromotionGroupButton",
            "FloopSDKApiManager", "FloopSDKLogger", "FloopSDKManager", "FloopSDKStatus", "ParentalGate",
            "UnityBridge", "VideoAd", "VideoAdABTesting", "VideoAdDownloadUrl", "VideoAdPostPlay",
            "VideoAdSettings", "VideoGallery", "VideoGalleryButton", "utils.NetworkManager"};

    public static void resetSdk() throws Exception {
        // requests of an earlier test must not answer into this one: cancel them, let their
        // threads end, and drop what they already posted to the main looper
        Field client = FloopSDKApiManager.class.getDeclaredField("asyncHttpClient");
        client.setAccessible(true);
        AsyncHttpClient http = (AsyncHttpClient) client.get(null);
        http.cancelAllRequests(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) http.getThreadPool();
        for (int i = 0; i < 500 && requests.getActiveCount() > 0; i++) {
            Thread.sleep(10);
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName("com.alnevia.android.sdk." + name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Built eagerly and holding the API manager of its time: rebuild it on the fresh manager.
        Constructor<FloopSDKManagerInternal> constructor = FloopSDKManagerInternal.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field internal = FloopSDKManagerInternal.class.getDeclaredField("INSTANCE");
        internal.setAccessible(true);
        internal.set(null, constructor.newInstance());
    }

    /**
     * A server stand-in, started once per JVM on the given port. It is loaded outside
     * Robolectric's sandboxes, so test classes with other configurations share it.
     */
    public static synchronized Object serverOutsideSandbox(Class<?> type, int port) throws Exception {
        Object server = System.getProperties().get(type.getName());
        if (server == null) {
            server = Class.forName(type.getName(), true, ClassLoader.getSystemClassLoader())
                    .getConstructor(int.class).newInstance(port);
            System.getProperties().put(type.getName(), server);
        }
        return server;
    }

    /** The SDK's server stand-in's address. */
    public static String floopHost() throws Exception {
        Object server = serverOutsideSandbox(FloopServer.class, FloopServer.DEFAULT_PORT);
        return (String) server.getClass().getMethod("host").invoke(server);
    }

    /** A caller's listener that does nothing with the boot's outcome. */
    public static FloopSDKListener quietListener() {
        return new FloopSDKListener() {
            public void onSuccessFloopClient() { }
            public void onFailureFloopClient(int statusCode, String message) { }
            public void onInitializingFloopClient() { }
        };
    }

    /** What the SDK posted to the server stand-in, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> floopPosts() throws Exception {
        Object server = serverOutsideSandbox(FloopServer.class, FloopServer.DEFAULT_PORT);
        return (List<String>) server.getClass().getField("posts").get(server);
    }

    /** Lets the main looper and its clock run until the condition holds. */
    public static void runUntil(BooleanSupplier condition, Duration limit) throws InterruptedException {
        for (long i = 0; i < limit.toMillis() / 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached within " + limit);
        }
    }

    /** Brings up the activity that the SDK started last, as Android does. */
    public static <T extends Activity> T follow(Class<T> type) {
        return followWithController(type).get();
    }

    public static <T extends Activity> ActivityController<T> followWithController(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * The device's media player: every source is a video of the given size and length, and the
     * surface of the given view is created.
     */
    public static void playOnSurface(SurfaceView surfaceView, final int width, final int height, final int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> {
            try {
                Field videoWidth = ShadowMediaPlayer.class.getDeclaredField("videoWidth");
                Field videoHeight = ShadowMediaPlayer.class.getDeclaredField("videoHeight");
                videoWidth.setAccessible(true);
                videoHeight.setAccessible(true);
                videoWidth.setInt(shadow, width);
                videoHeight.setInt(shadow, height);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        SurfaceHolder holder = surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}

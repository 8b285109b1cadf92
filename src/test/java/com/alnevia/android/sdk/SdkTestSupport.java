package com.alnevia.android.sdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK keeps its state in singletons, which live as long as the test JVM: each test starts
 * from fresh ones.
 */
public class SdkTestSupport {

    private static final String[] SINGLETONS = {
            "AnalyticsApiHelper", "AnalyticsManager", "CrossPromotionGroup", "CrossPromotionGroupButton",
            "FloopSDKApiManager", "FloopSDKLogger", "FloopSDKManager", "FloopSDKStatus", "ParentalGate",
            "UnityBridge", "VideoAd", "VideoAdABTesting", "VideoAdDownloadUrl", "VideoAdPostPlay",
            "VideoAdSettings", "VideoGallery", "VideoGalleryButton", "utils.NetworkManager"};

    public static void resetSdk() throws Exception {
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
}

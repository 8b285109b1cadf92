package com.mileza.androidliveapp;

import android.app.Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android would, under Robolectric, against the content server stand-in:
 *   mvn -B -ntp test -Dtest=AppStarter -Dsurefire.failIfNoSpecifiedTests=false -DtestOutputToFile=false
 * It launches the launcher activity, plays the device's and the user's part and prints each
 * screen it reaches, up to the category screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {

    @Test
    public void start() throws Exception {
        Device.server();
        System.out.println("Content server stand-in on port " + standin.ContentServer.DEFAULT_PORT);
        Device device = new Device();
        device.log = System.out;
        device.user = Device::acceptPermissionNotice;
        device.launch();
        device.runUntil(() -> device.current() instanceof ProductCategoryActivity, Duration.ofSeconds(60));
        device.run(Duration.ofSeconds(2), Duration.ofMillis(100));
        Activity category = device.current();
        System.out.println("Screen " + category.getClass().getSimpleName() + " shows: "
                + Device.texts(category.getWindow().getDecorView()));
    }
}

/*
 * Launches the app from its splash screen in three network situations and checks where it lands.
 * Online it fetches the catalogue and questions into session data and opens
 * ProductCategoryActivity with the catalogue as the "response" extra; offline with a cached
 * catalogue it opens the category screen from that cache; offline without one it shows a
 * connection dialog and finishes.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.SessionData;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends OnDevice {

    @Before
    public void setUp() throws Exception {
        // Every launch here meets the permission notice, and this answer accepts it so the splash
        // can go on.
        device.user = Device::acceptPermissionNotice;
    }

    @Test
    public void onlineStartFetchesTheCatalogueAndOpensTheCategory() throws Exception {
        device.launch();
        // The wait allows up to 30 s for the catalogue to be fetched.
        device.runUntil(() -> device.current() instanceof ProductCategoryActivity, Duration.ofSeconds(30));

        JSONObject cached = new JSONObject(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_RESPONSE));
        assertEquals("Success", cached.getString("Status"));
        assertEquals("Magnets", cached.getJSONArray("category").getJSONObject(1).getString("p_category"));
        assertTrue(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_QUESTIONS).contains("q_id"));

        Activity category = device.current();
        // Both sides go through JSONObject so that they are serialised the same way before
        // comparing.
        assertEquals(cached.toString(), new JSONObject(category.getIntent().getStringExtra("response")).toString());
        device.run(Duration.ofSeconds(1), Duration.ofMillis(100));
        assertTrue(Device.texts(category.getWindow().getDecorView()).contains("Magnets"));
        // the device's GCM registration reached the server too
        assertTrue(Device.registeredDevices().containsKey("356938035643809"));
    }

    @Test
    public void offlineStartWithACachedCatalogueOpensTheCategoryFromIt() throws Exception {
        String cached = "{\"Status\":\"Success\",\"category\":[{\"p_category\":\"Cards\",\"p_cat_image\":\"\"},"
                + "{\"p_category\":\"Saved magnets\",\"p_cat_image\":\"\"}]}";
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_RESPONSE, cached);
        goOffline();

        device.launch();
        device.runUntil(() -> device.current() instanceof ProductCategoryActivity, Duration.ofSeconds(15));

        Activity category = device.current();
        // Offline the cached string is handed on unchanged, so plain string equality holds.
        assertEquals(cached, category.getIntent().getStringExtra("response"));
        device.run(Duration.ofSeconds(1), Duration.ofMillis(100));
        assertTrue(Device.texts(category.getWindow().getDecorView()).contains("Saved magnets"));
    }

    @Test
    public void offlineStartWithoutACatalogueExplainsAndFinishes() throws Exception {
        goOffline();
        Activity splash = device.launch();
        device.runUntil(() -> Device.dialogMessage() != null && Device.dialogMessage().contains("internet connection"),
                Duration.ofSeconds(5));

        Device.dialog().findViewById(R.id.button_ok).performClick();
        assertTrue(splash.isFinishing());
        // Nothing is cached when the fetch cannot run.
        assertEquals(SessionData.ST_EMPTY, sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_RESPONSE));
    }
}

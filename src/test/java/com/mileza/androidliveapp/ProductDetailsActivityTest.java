/*
 * Checks the details screen. It shows the selected magnet's name, loads the description picture,
 * and writes the world JSON under JSON_FOR_JS: magnet details, the WTC image, animations, catch-me
 * info and a question. The scan icon stores the back camera position, opens the camera screen and
 * finishes the details screen. The second test fills session storage directly for magnet id 2,
 * then restarts the screen to check how catch-me entries are grouped and how a question is chosen.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mileza.androidliveapp.jsonparser.ApplicationConstants;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest extends OnDevice {

    @Test
    public void detailsShowTheMagnetBuildItsWorldAndScanOpensTheCamera() throws Exception {
        ProductDetailsActivity details = device.openDetails(0);

        assertEquals("NOAH'S ARK DETAILS", ((TextView) details.findViewById(R.id.tvMainTitle)).getText().toString());
        assertEquals("NOAH'S ARK", ((TextView) details.findViewById(R.id.tvMagnetName)).getText().toString());
        // The description image may load later, so the scheduler runs until the image has a
        // drawable or 5 s have passed.
        device.runUntil(() -> ((ImageView) details.findViewById(R.id.ivDescription)).getDrawable() != null, Duration.ofSeconds(5));

        JSONObject world = new JSONObject(sessionData.getObjectAsString(ApplicationConstants.JSON_FOR_JS));
        // In the world JSON, the apostrophe in the name is stored as "::".
        assertEquals("Noah::s Ark", world.getJSONObject("MagnetDetails").getString("MagnetName"));
        // The WTC image path points into the app's AndroidLiveApp storage folder.
        assertTrue(world.getJSONObject("WTC").getString("WTCImgPath").endsWith("AndroidLiveApp/wtc_1.png"));
        assertEquals(1, world.getJSONArray("AnimationDetails").length());
        assertEquals(1, world.getJSONArray("CatchMEInfo").length());
        assertEquals("Which animal did you see first?", world.getString("Magnets_Question"));

        details.findViewById(R.id.ivScan).performClick();
        device.waitFor(NewCamActivity.class, Duration.ofSeconds(2));
        assertEquals(ApplicationConstants.CAM_BACK, sessionData.getObjectAsString(ApplicationConstants.CAMERA_POSITION));
        assertTrue(details.isFinishing());
    }

    @Test
    public void eachCatchMeEntryOfASpriteGetsItsOwnStory() throws Exception {
        // Seeds magnet 2 with one sprite, 201, and two catch-me entries for it with stories 21 and
        // 22 that share gift 5; per-magnet keys are the magnet id followed by a constant suffix.
        sessionData.setObjectAsString(ApplicationConstants.MAGNET_NAME, "Lion");
        sessionData.setObjectAsString(ApplicationConstants.SELECTED_MAGNET_ID, "2");
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_QUESTIONS, "[{\"q_id\":\"1\",\"questions\":\"Q\"}]");
        sessionData.setObjectAsString("2" + ApplicationConstants.SAVE_MAGNET_OBJECTS,
                "[{\"p_img_id\":\"201\",\"p_img_name\":\"lion\",\"p_img\":\"/sd/sprite.png\"}]");
        String catchMe = "{\"p_img_id\":\"201\",\"catch_me\":\"1\",\"pg_gift_image\":\"/sd/gift.png\",\"s_id\":\"%s\",\"s_gift_id\":\"%s\"}";
        sessionData.setObjectAsString("2" + ApplicationConstants.SAVE_ANIMATION_DETAILS,
                "[" + String.format(catchMe, "21", "5") + "," + String.format(catchMe, "22", "5") + "]");

        // Starting the screen builds the world JSON from the seeded storage.
        ProductDetailsActivity details = (ProductDetailsActivity) device.start(new Intent(device.app, ProductDetailsActivity.class));
        assertNotNull(details);

        JSONArray catchMeInfo = new JSONObject(sessionData.getObjectAsString(ApplicationConstants.JSON_FOR_JS)).getJSONArray("CatchMEInfo");
        // Both entries name sprite 201, so they merge into one catch-me item, and its StoryInfo
        // keeps the two stories in input order.
        assertEquals(1, catchMeInfo.length());
        JSONArray stories = catchMeInfo.getJSONObject(0).getJSONArray("StoryInfo");
        assertEquals(2, stories.length());
        assertEquals("21", stories.getJSONObject(0).getString("s_id"));
        assertEquals("22", stories.getJSONObject(1).getString("s_id"));

        // a stored question index past a shorter list wraps; no question sets give no question
        sessionData.setObjectAsString(ApplicationConstants.ADD_UNIQUE_QUESTIONS_EVERYTIME, "3");
        // Each start rebuilds the world JSON from whatever is stored at that moment.
        device.start(new Intent(device.app, ProductDetailsActivity.class));
        assertEquals("Q", new JSONObject(sessionData.getObjectAsString(ApplicationConstants.JSON_FOR_JS)).getString("Magnets_Question"));
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_QUESTIONS, "[]");
        device.start(new Intent(device.app, ProductDetailsActivity.class));
        // With an empty list of question sets, the key is left out rather than written empty.
        assertFalse(new JSONObject(sessionData.getObjectAsString(ApplicationConstants.JSON_FOR_JS)).has("Magnets_Question"));
    }
}

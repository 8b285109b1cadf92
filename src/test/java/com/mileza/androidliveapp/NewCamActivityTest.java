/*
 * Drives the AR camera screen under Robolectric. Each test opens the first magnet's details and
 * taps its scan icon, then reads the messages logged under the ArchitectView tag as a record of
 * the calls made on the AR view, in order. The first test checks the title, the JavaScript call
 * that carries the stored world JSON, the order of the lifecycle calls, and a time limit on
 * compass-accuracy notices. The second test follows a switch to the front camera, a capture that
 * opens the selfie screen, and the back presses that lead to the details screen.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alnevia.android.sdk.SdkTestSupport;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.SessionData;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCamActivityTest extends OnDevice {

    @Before
    public void setUp() throws Exception {
        // Runs after the inherited startDevice, because JUnit runs superclass @Before methods
        // before subclass ones, so each test starts from a freshly reset SDK.
        SdkTestSupport.resetSdk();
    }

    private NewCamActivity openCamera() throws InterruptedException {
        // Position 0 is the magnet that the assertions below expect to be titled NOAH'S ARK.
        device.openDetails(0).findViewById(R.id.ivScan).performClick();
        return device.waitFor(NewCamActivity.class, Duration.ofSeconds(2));
    }

    /**
     * Each logged message stands for one call on the AR view, kept in logging order, so list
     * indexes can be compared to check call order.
     */
    private static List<String> arCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArchitectView")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void cameraShowsTheMagnetAndDrivesTheArView() throws Exception {
        NewCamActivity camera = openCamera();
        assertEquals("NOAH'S ARK", ((TextView) camera.findViewById(R.id.tvTitleBar)).getText().toString());

        List<String> calls = arCalls();
        // The first logged call must be creation with the back camera, which is the default
        // position.
        assertEquals("onCreate licenseKey=YOUR_WIKITUDE_SDK_LICENSE_KEY features=2 cameraPosition=BACK", calls.get(0));
        String json = sessionData.getObjectAsString(ApplicationConstants.JSON_FOR_JS);
        // The world JSON is sent inside a single-quoted JavaScript string, so backslashes are
        // doubled first and apostrophes escaped second; in the other order, the backslash added
        // before each apostrophe would be doubled too.
        assertTrue(calls.contains("callJavascript World.myDemoFunction('"
                + json.replace("\\", "\\\\").replace("'", "\\'") + "');"));
        // The apostrophe in the magnet's name appears as "::" in the stored JSON, e.g. Noah's Ark
        // is written Noah::s Ark.
        assertTrue(json.contains("Noah::s Ark"));
        // The world must be loaded only after onPostCreate has been called on the AR view.
        assertTrue(calls.indexOf("onPostCreate") < calls.indexOf("load " + camera.getARchitectWorldPath()));
        assertTrue(calls.contains("onResume"));

        // the rule counts wall-clock time from the screen's creation: at most one notice per 5 s
        camera.getSensorAccuracyListener().onCompassAccuracyChanged(1);
        // A low reading within 5 s of the screen's creation shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        // Sleeps 5.1 s of real time, because the rule reads the wall clock and not the test
        // scheduler's clock, so this moves past the first 5 s window.
        Thread.sleep(5100);
        camera.getSensorAccuracyListener().onCompassAccuracyChanged(2);
        camera.getSensorAccuracyListener().onCompassAccuracyChanged(1);
        camera.getSensorAccuracyListener().onCompassAccuracyChanged(0);
        // Readings 2, 1 and 0 arrive about 5.1 s after creation, and together they must give
        // exactly one toast, carrying the low-accuracy text.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(camera.getString(R.string.compass_accuracy_low), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingToTheFrontCameraThenCapturingOpensTheDragDropSelfie() throws Exception {
        NewCamActivity back = openCamera();
        // Rotating stores the front camera position and finishes this screen; a new camera screen
        // must then start in its place.
        back.findViewById(R.id.ivRotateCamera).performClick();
        assertEquals(ApplicationConstants.CAM_FRONT, sessionData.getObjectAsString(ApplicationConstants.CAMERA_POSITION));
        assertTrue(back.isFinishing());
        NewCamActivity front = device.waitFor(NewCamActivity.class, Duration.ofSeconds(1));
        // The replacement screen creates its AR view with cameraPosition=FRONT, taken from the
        // stored position.
        assertTrue(arCalls().contains("onCreate licenseKey=YOUR_WIKITUDE_SDK_LICENSE_KEY features=2 cameraPosition=FRONT"));

        // Tapping fabClose here captures a picture and opens the selfie screen, as the wait below
        // requires.
        front.findViewById(R.id.fabClose).performClick();
        SaveShareSelfieNew selfie = device.waitFor(SaveShareSelfieNew.class, Duration.ofSeconds(2));
        File picture = new File(sessionData.getObjectAsString(ApplicationConstants.AR_SELFIE_PATH));
        // The picture's name is CS_ followed by the capture time in
        // year-month-day_hour-minute-second form, ending in .jpg, and the file sits in the selfie
        // folder.
        assertTrue(picture.getName().matches("CS_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        assertEquals(ApplicationConstants.SD_CARD_SELFIE_FOLDER_NAME, picture.getParentFile().getName());
        assertTrue(picture.length() > 0);
        assertTrue(selfie.getIntent() != null);

        // Back from the selfie screen returns to a camera screen; back from that screen resets the
        // stored drag-drop sprite id to ST_EMPTY and returns to the details screen.
        selfie.onBackPressed();
        NewCamActivity again = device.waitFor(NewCamActivity.class, Duration.ofSeconds(1));
        again.onBackPressed();
        assertEquals(SessionData.ST_EMPTY, sessionData.getObjectAsString(ApplicationConstants.DRAG_DROP_SHARE_SALFIE_SPRITE_ID));
        device.waitFor(ProductDetailsActivity.class, Duration.ofSeconds(1));
    }
}

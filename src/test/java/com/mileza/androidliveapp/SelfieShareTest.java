/*
 * Drives the app's selfie screens on a simulated device. captureSelfie goes from a product's
 * details through the camera screen to the drag-drop selfie screen, and each test then drags the
 * sprite, taps share and checks the composite file, the share panel and the intents the share
 * buttons send. shareThroughTheGate answers the parental gate that every share button opens,
 * rightly or by backing out. installApp makes a share target count as installed. Results are read
 * from views, from a private field by reflection, from session data and from device.outside, the
 * list the tests take sent intents from.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnevia.android.sdk.ParentalGateActivity;
import com.alnevia.android.sdk.SdkTestSupport;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The selfie screens on a 640 px wide screen, wide enough for the sprite's drag bounds, with
 * Android's own image decoding, which sharing to the gallery needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieShareTest extends OnDevice {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset SDK, since the share tests open its ParentalGateActivity.
        SdkTestSupport.resetSdk();
    }

    /** Details, scan, front camera, capture: the drag-drop selfie screen with its picture. */
    private SaveShareSelfieNew captureSelfie() throws InterruptedException {
        // The scan tap opens the camera screen for item 1, where the camera is switched before the
        // close button captures the picture.
        device.openDetails(1).findViewById(R.id.ivScan).performClick();
        device.waitFor(NewCamActivity.class, Duration.ofSeconds(2)).findViewById(R.id.ivRotateCamera).performClick();
        // Gives the camera switch time to finish before the capture; without it the picture could
        // be taken before the switch completes.
        device.run(Duration.ofMillis(300), Duration.ofMillis(100));
        device.waitFor(NewCamActivity.class, Duration.ofSeconds(2)).findViewById(R.id.fabClose).performClick();
        return device.waitFor(SaveShareSelfieNew.class, Duration.ofSeconds(2));
    }

    /**
     * getDeclaredField searches only the exact runtime class, so a field declared in a superclass
     * of the screen would throw NoSuchFieldException here.
     */
    private static String sharedImagePath(Activity selfie) throws Exception {
        Field field = selfie.getClass().getDeclaredField("sharedImagePath");
        field.setAccessible(true);
        return (String) field.get(selfie);
    }

    /**
     * Down time and event time are both the current uptime, so each call is a single event; the
     * drag below depends only on the coordinates passed.
     */
    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Registers a MAIN/LAUNCHER activity for the package in the shadow package manager. Facebook
     * is installed this way before its share, so the share sends the picture to it; Instagram is
     * not installed in the gate test and so opens the store instead.
     */
    private void installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Taps a share button and answers the parental gate that it opens, rightly or not. */
    private void shareThroughTheGate(Activity selfie, int shareButton, boolean rightAnswer) throws Exception {
        selfie.findViewById(shareButton).performClick();
        ParentalGateActivity gate = device.waitFor(ParentalGateActivity.class, Duration.ofSeconds(2));
        String[] question = ((TextView) gate.findViewById(com.alnevia.android.sdk.R.id.parental_gate_show_equation))
                .getText().toString().split(" ");
        // The question is split on spaces and its first and third words are multiplied, so it
        // needs at least three words with numbers in those places; words 3 and 4 give the answer
        // "12".
        String answer = "" + Integer.parseInt(question[0]) * Integer.parseInt(question[2]);
        if (rightAnswer) {
            // Taps the first of the six buttons whose label equals the answer; if none matches,
            // nothing is tapped and the gate stays open.
            for (int id : new int[]{com.alnevia.android.sdk.R.id.button1, com.alnevia.android.sdk.R.id.button2,
                    com.alnevia.android.sdk.R.id.button3, com.alnevia.android.sdk.R.id.button4,
                    com.alnevia.android.sdk.R.id.button5, com.alnevia.android.sdk.R.id.button6}) {
                Button button = (Button) gate.findViewById(id);
                if (button.getText().toString().equals(answer)) {
                    button.performClick();
                    break;
                }
            }
        } else {
            // Backing out is the wrong answer: the gate closes without passing.
            gate.onBackPressed();
        }
        // Lets the gate close and the share act before the caller reads device.outside.
        device.run(Duration.ofMillis(300), Duration.ofMillis(100));
    }

    @Test
    public void dragDropSelfieShowsTheSpriteOverThePictureAndSavesTheComposite() throws Exception {
        SaveShareSelfieNew selfie = captureSelfie();
        assertNotNull(((ImageView) selfie.findViewById(R.id.ivBackgroundImageSelfie)).getDrawable());
        ImageView sprite = (ImageView) selfie.findViewById(R.id.ivSelfieUpperView);
        // The sprite frame is checked at 100 x 100 px.
        Bitmap frame = ((BitmapDrawable) sprite.getDrawable()).getBitmap();
        assertEquals(100, frame.getWidth());
        assertEquals(100, frame.getHeight());

        // The move lies 50 px right of and 60 px below the down point, and the asserted margins 50
        // and 60 match that delta.
        touch(sprite, MotionEvent.ACTION_DOWN, 300, 300);
        touch(sprite, MotionEvent.ACTION_MOVE, 350, 360);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sprite.getLayoutParams();
        assertEquals(50, params.leftMargin);
        assertEquals(60, params.topMargin);

        selfie.findViewById(R.id.shareImage).performClick();
        // The composite is written in the background, so the test waits up to 3 s for the share
        // panel rather than checking it right after the tap.
        device.runUntil(() -> selfie.findViewById(R.id.relayShare).getVisibility() == View.VISIBLE, Duration.ofSeconds(3));
        File composite = new File(sharedImagePath(selfie));
        assertTrue(composite.getName().endsWith(".jpg") && composite.length() > 0);

        // Closing the panel hides it and shows the share button again.
        selfie.findViewById(R.id.closeShare).performClick();
        assertEquals(View.GONE, selfie.findViewById(R.id.relayShare).getVisibility());
        assertEquals(View.VISIBLE, selfie.findViewById(R.id.shareImage).getVisibility());
        // Back returns to the camera screen.
        selfie.onBackPressed();
        device.waitFor(NewCamActivity.class, Duration.ofSeconds(1));
    }

    @Test
    public void aMissingSpriteShowsNoneAndAPictureThatCannotBeWrittenIsNotOffered() throws Exception {
        SaveShareSelfieNew first = captureSelfie();
        // Points the frame image at a file that is never created, then starts a second screen from
        // the same intent so it reads the changed session value.
        sessionData.setObjectAsString(ApplicationConstants.AR_SELFIE_FRAME_IMAGE, new File(device.app.getCacheDir(), "gone.png").getPath());
        SaveShareSelfieNew selfie = (SaveShareSelfieNew) device.start(new Intent(first.getIntent()));
        assertNull(((ImageView) selfie.findViewById(R.id.ivSelfieUpperView)).getDrawable());

        // the selfie folder cannot be made: a file stands in its place
        File folder = new File(Environment.getExternalStorageDirectory(), ApplicationConstants.SD_CARD_SELFIE_FOLDER_NAME);
        // listFiles gives null when the folder is absent or not a directory, so that case loops
        // over nothing.
        for (File file : folder.listFiles() == null ? new File[0] : folder.listFiles()) {
            assertTrue(file.delete());
        }
        // The result is not checked because the folder may not exist at this point.
        folder.delete();
        assertTrue(folder.createNewFile());
        // the tap runs two background tasks, the wait and the capture
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counts tasks completed on AsyncTask's shared pool before the tap, so the wait below ends
        // once both of the tap's tasks have finished.
        long done = background.getCompletedTaskCount();
        selfie.findViewById(R.id.shareImage).performClick();
        device.runUntil(() -> background.getCompletedTaskCount() >= done + 2, Duration.ofSeconds(5));
        // Lets results posted by those tasks apply before the panel is checked; with the write
        // failing it stays hidden.
        device.run(Duration.ofMillis(300), Duration.ofMillis(100));
        assertEquals(View.GONE, selfie.findViewById(R.id.relayShare).getVisibility());
    }

    @Test
    public void sharingPassesTheParentalGateThenSendsThePictureOrOpensTheStore() throws Exception {
        SaveShareSelfieNew selfie = captureSelfie();
        selfie.findViewById(R.id.shareImage).performClick();
        device.runUntil(() -> selfie.findViewById(R.id.relayShare).getVisibility() == View.VISIBLE, Duration.ofSeconds(3));

        // Facebook counts as installed, so a right answer sends the picture to its package as a
        // JPEG.
        installApp("com.facebook.katana");
        shareThroughTheGate(selfie, R.id.fbShare, true);
        // Removing the last intent keeps each later check to the intents sent after it.
        Intent sent = device.outside.remove(device.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());

        // Instagram is not installed here, so a right answer opens its store page instead.
        shareThroughTheGate(selfie, R.id.instaShare, true);
        assertEquals("market://details?id=com.instagram.android",
                device.outside.remove(device.outside.size() - 1).getDataString());

        int sentSoFar = device.outside.size();
        // Failing the gate adds no intent.
        shareThroughTheGate(selfie, R.id.googlePlusShare, false);
        assertEquals(sentSoFar, device.outside.size());

        // Offline, the share tap puts up the connection message as a dialog.
        goOffline();
        selfie.findViewById(R.id.fbShare).performClick();
        assertEquals("Oops!  Please check device internet connection and try again", Device.dialogMessage());
    }

    @Test
    public void takeSelfieScreenShowsThePictureAndSharesIt() throws Exception {
        File picture = new File(device.app.getExternalFilesDir(null), "CS_selfie.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 x 48 JPEG stands as the taken selfie.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen takes the picture's path and the screen width from session data.
        sessionData.setObjectAsString(ApplicationConstants.AR_SELFIE_PATH, picture.getAbsolutePath());
        sessionData.setObjectAsString(ApplicationConstants.SCREEN_WIDTH, "640");
        installApp("com.instagram.android");

        SaveShareSelfie selfie = (SaveShareSelfie) device.start(new Intent(device.app, SaveShareSelfie.class));
        assertNotNull(((ImageView) selfie.findViewById(R.id.ivBackgroundImageSelfie)).getDrawable());
        selfie.findViewById(R.id.shareImage).performClick();
        // This screen shows the share panel right after the tap, with no wait.
        assertEquals(View.VISIBLE, selfie.findViewById(R.id.relayShare).getVisibility());

        shareThroughTheGate(selfie, R.id.instaShare, true);
        // With Instagram installed, the right answer sends the picture to it.
        Intent sent = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
    }
}

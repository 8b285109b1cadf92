/*
 * Runs the magnet download services directly against the content server. magnetAnswer fetches one
 * magnet's JSON by id and magnetIntent wraps it in the MAGNET_JSON and PRODUCT_ID extras the
 * services read. The tests check that a parsed CompleteMagnet survives a Parcel round trip, that
 * the list service started without magnets leaves the stored list alone, and that the checking
 * service's progress broadcasts report -1 for a magnet with a missing sound and end at 100 for the
 * next magnet.
 */
package com.mileza.androidliveapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.google.gson.Gson;
import com.mileza.androidliveapp.OnDevice;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.model.CompleteMagnet;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download services and the magnet they are handed, as the list screens hand them on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest extends OnDevice {

    /** The content server's answer for one magnet. */
    private static String magnetAnswer(String id) throws Exception {
        try (InputStream in = new URL(ApplicationConstants.WEBSERVICE_URL + "api/getMagnetById/?p_id=" + id).openStream()) {
            // With the delimiter "\\A", the start of input, next() returns the whole body as one
            // token; an empty body makes it throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static Intent magnetIntent(String json, String id) {
        return new Intent().putExtra("MAGNET_JSON", json).putExtra("PRODUCT_ID", id);
    }

    @Test
    public void aMagnetCrossesAParcelWithItsStoryGifts() throws Exception {
        CompleteMagnet magnet = new Gson().fromJson(magnetAnswer("1"), CompleteMagnet.class);
        // Without gifts the round trip would only compare two empty lists.
        assertTrue(magnet.getStory_Gifts().size() > 0);
        Parcel parcel = Parcel.obtain();
        magnet.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it reading would start after the written data.
        parcel.setDataPosition(0);
        CompleteMagnet copy = CompleteMagnet.CREATOR.createFromParcel(parcel);
        // The gift lists are compared through their Gson JSON, so the gift class needs no equals
        // method.
        assertEquals(new Gson().toJson(magnet.getStory_Gifts()), new Gson().toJson(copy.getStory_Gifts()));
        assertEquals(magnet.getFilesize(), copy.getFilesize());
    }

    @Test
    public void aListIntentWithoutMagnetsKeepsTheStoredList() throws Exception {
        String stored = "[{\"p_id\":\"1\",\"p_name\":\"Noah::s Ark\"}]";
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, stored);
        // Started with no extras, so the service gets no magnets to replace the list with.
        device.app.startService(new Intent(device.app, AllMagnetListDownloadService.class));
        device.run(Duration.ofMillis(100), Duration.ofMillis(100));
        // Waits for the service to finish before the list is read back.
        device.awaitServices();
        assertEquals(stored, sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST));
    }

    @Test
    public void theCheckingServiceStartsEachMagnetAfreshAndTakesOneWithoutSounds() throws Exception {
        // Makes the magnet folder the checking service writes into.
        new java.io.File(Environment.getExternalStorageDirectory(), ApplicationConstants.SD_CARD_FOLDER_NAME).mkdirs();
        List<Integer> progress = new ArrayList<>();
        IntentFilter filter = new IntentFilter(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.ACTION_DOWNLOAD_PROGRESS);
        // A filter matches only if it holds every category of the broadcast, so adding the default
        // category lets broadcasts that carry it through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        device.app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a Progress extra counts as 0.
                progress.add(intent.getIntExtra("Progress", 0));
            }
        }, filter);
        // onHandleIntent is called directly on the test thread, so each call runs to its end
        // before the next line; its broadcasts are delivered only when the main looper is idled.
        ProgressCheckingMagnetDataDownloadedWithAvailableDataService service =
                Robolectric.buildService(ProgressCheckingMagnetDataDownloadedWithAvailableDataService.class).create().get();

        // magnet 3 names a sound the server lacks; the next magnet on the same service counts
        // only its own files, up to 100
        service.onHandleIntent(magnetIntent(magnetAnswer("3"), "3"));
        shadowOf(Looper.getMainLooper()).idle();
        // The message shows every progress value received if -1 is absent.
        assertTrue(progress.toString(), progress.contains(-1));
        // Clearing keeps the next check to magnet 1's broadcasts alone.
        progress.clear();
        service.onHandleIntent(magnetIntent(magnetAnswer("1"), "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress.toString(), 100, (int) progress.get(progress.size() - 1));

        // a magnet that now comes without sounds, over stored ones
        JSONObject noSounds = new JSONObject(magnetAnswer("1"));
        // Removing the sounds section makes this magnet one without sounds.
        noSounds.remove("Animation_AudioVideo");
        // No assertion follows: the check is that handling it does not throw.
        service.onHandleIntent(magnetIntent(noSounds.toString(), "1"));
    }
}

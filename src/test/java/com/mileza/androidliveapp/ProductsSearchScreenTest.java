/*
 * Tests the search screen on top of the downloaded category. A query is run through the keyboard's
 * search action, and an empty query or one with no match gets a dialog. Opening a result downloads
 * the magnet and opens its details, or offline opens it only if its id is already stored. A
 * notification passed in the intent shows the pop-up once. While CompleteMagnetDownloadService is
 * listed as running, back is ignored.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.services.CompleteMagnetDownloadService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsSearchScreenTest extends OnDevice {

    /** The search screen once the category's magnets are downloaded. */
    private ProductsSearchScreen openSearch() throws InterruptedException {
        device.openList();
        ProductsSearchScreen search = (ProductsSearchScreen) device.start(new Intent(device.app, ProductsSearchScreen.class));
        // Runs the scheduler for 200 ms so the screen can load the stored magnets before any
        // search.
        device.run(Duration.ofMillis(200), Duration.ofMillis(100));
        return search;
    }

    private static void search(ProductsSearchScreen screen, String query) {
        EditText field = (EditText) screen.findViewById(R.id.etSearch);
        field.setText(query);
        // Runs the search action just as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View firstResult(ProductsSearchScreen screen) {
        ListView list = (ListView) screen.findViewById(R.id.listMagnets);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void searchFindsADownloadedMagnetByItsName() throws Exception {
        ProductsSearchScreen screen = openSearch();
        screen.findViewById(R.id.ivSearch).performClick();
        // A search with an empty query is refused with a dialog.
        assertEquals("Please enter product name", Device.dialogMessage());
        Device.dialog().findViewById(R.id.button_ok).performClick();

        search(screen, "zebra");
        assertEquals("No result found", Device.dialogMessage());
        Device.dialog().findViewById(R.id.button_ok).performClick();

        // The query matches without regard to case or the trailing space.
        search(screen, "noah's ark ");
        ListView list = (ListView) screen.findViewById(R.id.listMagnets);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Noah's Ark", ((TextView) firstResult(screen).findViewById(R.id.tvP_name)).getText().toString());

        screen.findViewById(R.id.ivClear).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.etSearch)).getText().toString());
        // Clearing empties the field and hides the result list.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aNotificationShowsOnceAndARefusedDownloadGivesTheSearchBack() throws Exception {
        device.openList();
        // The notification extras make the screen open the pop-up above it.
        ProductsSearchScreen screen = (ProductsSearchScreen) device.start(new Intent(device.app, ProductsSearchScreen.class)
                .putExtra("NOTIFICATION_MESSAGE", "New magnets").putExtra("NOTIFICATION_STATUS", "1"));
        NotificationPopUpActivity popUp = device.waitFor(NotificationPopUpActivity.class, Duration.ofSeconds(1));
        // Replaces the stored list while the pop-up is up; the search below finds the new entry,
        // so the screen reads the new list after it returns.
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST,
                "[{\"p_id\":\"99\",\"p_name\":\"Withdrawn\",\"p_real_magnetSdPath\":\"\"}]");
        popUp.findViewById(R.id.button_ok).performClick();
        device.waitFor(ProductsSearchScreen.class, Duration.ofSeconds(1));
        // Only one pop-up is ever started, so returning to the search screen does not show the
        // notification again.
        assertEquals(1, device.activities.stream().filter(c -> c.get() instanceof NotificationPopUpActivity).count());

        search(screen, "withdrawn");
        firstResult(screen).performClick();
        device.runUntil(() -> Device.dialogMessage() != null, Duration.ofSeconds(5));
        // The server rejects id 99, and the search area is shown again for another try.
        assertEquals("No magnet with id 99", Device.dialogMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlaySearch).getVisibility());
    }

    @Test
    public void aResultDownloadsThenOpensAndBackWaitsForTheDownload() throws Exception {
        ProductsSearchScreen screen = openSearch();
        search(screen, "lion");
        firstResult(screen).performClick();
        // The search area hides as soon as the download starts.
        assertEquals(View.GONE, screen.findViewById(R.id.rlaySearch).getVisibility());
        device.waitFor(ProductDetailsActivity.class, Duration.ofSeconds(20));
        assertEquals("[\"2\"]", sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE));
        assertTrue(screen.isFinishing());

        ProductsSearchScreen again = (ProductsSearchScreen) device.start(new Intent(device.app, ProductsSearchScreen.class));
        // Lists the download service as running through the shadow ActivityManager; back is
        // ignored while the list holds it and finishes the screen once the list is empty.
        ActivityManager.RunningServiceInfo download = new ActivityManager.RunningServiceInfo();
        download.service = new ComponentName(device.app, CompleteMagnetDownloadService.class);
        ActivityManager am = (ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(download));
        again.onBackPressed();
        assertTrue(!again.isFinishing());
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void offlineASavedMagnetOpensAfterTheSimulatedProgressAndAnotherIsExplained() throws Exception {
        // Marking id 3 as fetched lets Elephant open offline, while Lion, id 2, is not marked and
        // gets the explanation.
        sessionData.setObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE, "[\"3\"]");
        ProductsSearchScreen screen = openSearch();
        goOffline();

        search(screen, "lion");
        firstResult(screen).performClick();
        assertTrue(Device.dialogMessage().contains("no magnet details available locally"));
        Device.dialog().findViewById(R.id.button_ok).performClick();

        search(screen, "elephant");
        firstResult(screen).performClick();
        // Allows up to 60 s for the simulated progress to run before the details open.
        device.waitFor(ProductDetailsActivity.class, Duration.ofSeconds(60));
        assertEquals("Elephant", sessionData.getObjectAsString(ApplicationConstants.MAGNET_NAME));
    }
}

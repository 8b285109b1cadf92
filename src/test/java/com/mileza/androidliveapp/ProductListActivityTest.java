/*
 * Tests the magnet list opened at a category position. Rows show thumbnails, and the next and
 * previous arrows scroll until each hides at its end of the list. A tapped magnet is downloaded,
 * its id recorded in SAVE_MAGNET_ANIMATION_WEBSERVICE, and its details opened; later it opens from
 * storage while offline. A failed answer, an offline tap with nothing stored, and a list built
 * from a category answer each end in an explaining dialog. Rows are reached through RecyclerView
 * view holders, so only positions that have been laid out can be tapped.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.jsonparser.SessionData;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest extends OnDevice {

    private static View row(ProductListActivity list, int position) {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers pass only positions already on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listShowsTheMagnetsAndTheArrowsScrollToTheEnds() throws Exception {
        ProductListActivity list = device.openList();
        List<String> texts = Device.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(list.getString(R.string.title)));
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.img_thumbnail)).getDrawable());

        View next = list.findViewById(R.id.next_btn);
        View prev = list.findViewById(R.id.prev_btn);
        // Taps at most three times and stops once the arrow hides; the scheduler runs 300 ms after
        // each tap so the scroll can settle.
        for (int i = 0; i < 3 && next.getVisibility() == View.VISIBLE; i++) {
            next.performClick();
            device.run(Duration.ofMillis(300), Duration.ofMillis(100));
        }
        // At the last row the next arrow is invisible, and at the first row the previous arrow is.
        assertEquals(View.INVISIBLE, next.getVisibility());
        for (int i = 0; i < 3 && prev.getVisibility() == View.VISIBLE; i++) {
            prev.performClick();
            device.run(Duration.ofMillis(300), Duration.ofMillis(100));
        }
        assertEquals(View.INVISIBLE, prev.getVisibility());

        list.findViewById(R.id.back_btn).performClick();
        device.waitFor(ProductCategoryActivity.class, Duration.ofSeconds(1));
    }

    @Test
    public void tappingAMagnetDownloadsItThenOpensItFromStorage() throws Exception {
        ProductListActivity list = device.openList();
        row(list, 1).findViewById(R.id.img_thumbnail).performClick();
        ProductDetailsActivity details = device.waitFor(ProductDetailsActivity.class, Duration.ofSeconds(20));

        // The downloaded magnet's id is stored in a JSON list of fetched ids.
        assertEquals("[\"2\"]", sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE));
        // The row's progress bar reaches 100 once the download completes.
        assertEquals(100, ((ProgressBar) row(list, 1).findViewById(R.id.progressBar)).getProgress());
        // The sprite is saved in the app's storage folder, and its local path is kept in the
        // stored objects for magnet 2.
        assertTrue(sessionData.getObjectAsString("2" + ApplicationConstants.SAVE_MAGNET_OBJECTS).contains("AndroidLiveApp/sprite_2.png"));

        details.onBackPressed();
        // Offline, the stored data for magnet 2 is enough to open a new details screen showing
        // LION.
        goOffline();
        row(list, 1).findViewById(R.id.tv_species).performClick();
        ProductDetailsActivity again = device.waitFor(ProductDetailsActivity.class, Duration.ofSeconds(2));
        assertTrue(again != details);
        assertEquals("LION", ((android.widget.TextView) again.findViewById(R.id.tvMagnetName)).getText().toString());
    }

    @Test
    public void failedAnswersAndMissingDataAreExplained() throws Exception {
        // Makes the simulated user accept the permission notice when it appears.
        device.user = Device::acceptPermissionNotice;
        // Magnet 99 has no picture path, and tapping it to download ends in a Failed dialog.
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST,
                "[{\"p_id\":\"99\",\"p_name\":\"Withdrawn\",\"p_real_magnetSdPath\":\"\"}]");
        ProductListActivity list = (ProductListActivity) device.start(new Intent(device.app, ProductListActivity.class)
                .putExtra("position", 1));
        device.run(Duration.ofMillis(300), Duration.ofMillis(100));

        row(list, 0).findViewById(R.id.img_thumbnail).performClick();
        // The answer arrives later, so the scheduler runs until a dialog shows or 5 s pass.
        device.runUntil(() -> Device.dialogMessage() != null, Duration.ofSeconds(5));
        assertEquals("Failed", Device.dialogMessage());
        Device.dialog().findViewById(R.id.button_ok).performClick();

        goOffline();
        // Offline, with nothing stored for magnet 99, the tap explains that no details exist
        // locally.
        row(list, 0).findViewById(R.id.img_thumbnail).performClick();
        assertTrue(Device.dialogMessage(), Device.dialogMessage().contains("no magnet details available locally"));
        Device.dialog().findViewById(R.id.button_ok).performClick();

        // nothing stored: the list comes from the category's answer, and a tap is explained too
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST, SessionData.ST_EMPTY);
        // With the stored list empty, rows come from the response extra: the category array, then
        // its Magnets array.
        ProductListActivity fromAnswer = (ProductListActivity) device.start(new Intent(device.app, ProductListActivity.class)
                .putExtra("response", "{\"category\":[{\"Magnets\":[{\"p_id\":\"98\",\"p_name\":\"Owl\",\"p_real_magnet\":\"\"}]}]}"));
        device.run(Duration.ofMillis(300), Duration.ofMillis(100));
        // The screen may already show a dialog at this point, so the tap must open a different
        // one.
        Dialog explained = Device.dialog();
        row(fromAnswer, 0).findViewById(R.id.img_thumbnail).performClick();
        assertTrue(Device.dialog() != explained);
        assertTrue(Device.dialogMessage(), Device.dialogMessage().contains("no magnet details available locally"));
    }
}

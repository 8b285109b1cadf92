/*
 * Tests the magnet grid once device.openList has stored three downloaded magnets. Typing filters
 * the grid by name without regard to case, and the clear and search icons change the query. A
 * tapped magnet is fetched, with its WTC, animation, points and audio/video details stored under
 * keys prefixed by its id, before the details open. Offline, only magnets fetched earlier can be
 * opened.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mileza.androidliveapp.jsonparser.ApplicationConstants;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest extends OnDevice {

    /** The magnets grid once the category's magnets are downloaded. */
    private ProductsActivity openGrid() throws InterruptedException {
        device.openList();
        return (ProductsActivity) device.start(new Intent(device.app, ProductsActivity.class));
    }

    private static GridView grid(ProductsActivity products) {
        return (GridView) products.findViewById(R.id.gridMagnets);
    }

    private static String name(GridView grid, int position) {
        // Asks the adapter for a fresh view at the position, so a name can be read even when that
        // row is not on screen.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvP_name)).getText().toString();
    }

    @Test
    public void gridFiltersByNameAsTheUserTypes() throws Exception {
        ProductsActivity products = openGrid();
        assertEquals(3, grid(products).getAdapter().getCount());
        assertEquals(2, grid(products).getNumColumns());
        assertEquals("Noah's Ark", name(grid(products), 0));

        EditText search = (EditText) products.findViewById(R.id.etSearch);
        // Matching ignores case, so "LI" leaves only Lion.
        search.setText("LI");
        // Puts the cursor after both letters, so the clear icon removes the one before it.
        search.setSelection(2);
        device.run(Duration.ofMillis(300), Duration.ofMillis(100));
        assertEquals(1, grid(products).getAdapter().getCount());
        assertEquals("Lion", name(grid(products), 0));

        products.findViewById(R.id.ivClear).performClick();
        device.run(Duration.ofMillis(300), Duration.ofMillis(100));
        // The clear icon removed one character, leaving "L".
        assertEquals("L", search.getText().toString());
        products.findViewById(R.id.ivSearch).performClick();
        device.run(Duration.ofMillis(300), Duration.ofMillis(100));
        // Two of the three names contain an L.
        assertEquals(2, grid(products).getAdapter().getCount());
    }

    @Test
    public void tappingAMagnetFetchesItAndOpensTheDetails() throws Exception {
        ProductsActivity products = openGrid();
        GridView grid = grid(products);
        // Position 2 is the third magnet, id 3, whose stored name Elephant is checked at the end
        // of this test.
        grid.getAdapter().getView(2, null, grid).performClick();
        device.waitFor(ProductDetailsActivity.class, Duration.ofSeconds(20));
        assertEquals("[\"3\"]", sessionData.getObjectAsString(ApplicationConstants.SAVE_MAGNET_ANIMATION_WEBSERVICE));
        assertTrue(sessionData.getObjectAsString("3" + ApplicationConstants.SAVE_MAGNET_WTC).contains("wtc_3.png"));
        // The grid screen finishes once the details screen opens.
        assertTrue(products.isFinishing());
        // the catch-me gift is stored with its local path though it is not the last story entry;
        // a deleted point is left out; a file the server lacks keeps no path and no date
        assertTrue(sessionData.getObjectAsString("3" + ApplicationConstants.SAVE_ANIMATION_DETAILS).contains("AndroidLiveApp/gift_3.png"));
        assertTrue(!sessionData.getObjectAsString("3" + ApplicationConstants.SAVE_ANIMATION_POINTS).contains("\"38\""));
        // The second audio/video entry is the file the server lacks; its value is Empty and its
        // date is blank.
        String withdrawn = new JSONArray(sessionData.getObjectAsString("3" + ApplicationConstants.SAVE_MAGNET_ANIMATION_AUDIO_VIDEO)).getJSONObject(1).toString();
        assertTrue(withdrawn, withdrawn.contains("\"audio_video\":\"Empty\"") && withdrawn.contains("\"av_datetime\":\"\""));

        ProductsActivity again = (ProductsActivity) device.start(new Intent(device.app, ProductsActivity.class));
        goOffline();
        // Magnet 0 was never fetched, so offline it gets the explanation; magnet 2 was fetched
        // above and opens from storage.
        grid(again).getAdapter().getView(0, null, grid(again)).performClick();
        assertTrue(Device.dialogMessage().contains("no magnet details available locally"));
        Device.dialog().findViewById(R.id.button_ok).performClick();
        grid(again).getAdapter().getView(2, null, grid(again)).performClick();
        device.waitFor(ProductDetailsActivity.class, Duration.ofSeconds(1));
        assertEquals("Elephant", sessionData.getObjectAsString(ApplicationConstants.MAGNET_NAME));
    }
}

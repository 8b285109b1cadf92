/*
 * Tests the category screen reached through device.launchToCategory. Tapping the first category
 * downloads its magnets into session storage and opens the list at position 1; offline, the tap
 * either shows a connectivity notice or opens the cached list. The back button asks for
 * confirmation in a dialog, then plays the exit video and finishes. The instructions screen pages
 * through four slides on a timer that stops while the screen is paused. Dialogs are read through
 * Device.dialog and Device.dialogMessage, and sessionData reads the same storage the screens write
 * to.
 */
package com.mileza.androidliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mileza.androidliveapp.jsonparser.ApplicationConstants;
import com.mileza.androidliveapp.model.MagnetItem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProductCategoryActivityTest extends OnDevice {

    private static void tapCategory(ProductCategoryActivity category) {
        RecyclerView list = (RecyclerView) category.findViewById(R.id.recycler_view);
        // Taps the first row, which the tests below expect to open the list at position 1.
        list.getChildAt(0).performClick();
    }

    @Test
    public void tappingTheCategoryDownloadsItsMagnetsAndOpensTheList() throws Exception {
        ProductCategoryActivity category = device.launchToCategory();
        tapCategory(category);
        // The progress image is shown while the download runs, before the list opens.
        assertEquals(View.VISIBLE, category.findViewById(R.id.imageProgressBar).getVisibility());

        // Allows up to 20 s, because the magnets and their pictures are fetched before the list
        // opens.
        ProductListActivity list = device.waitFor(ProductListActivity.class, Duration.ofSeconds(20));
        assertEquals(1, list.getIntent().getIntExtra("position", -1));
        // Parses the stored list back with a TypeToken so that Gson builds MagnetItem objects
        // rather than generic maps.
        List<MagnetItem> magnets = new Gson().fromJson(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST),
                new TypeToken<ArrayList<MagnetItem>>() { }.getType());
        assertEquals(3, magnets.size());
        for (MagnetItem magnet : magnets) {
            File picture = new File(magnet.getP_real_magnetSdPath());
            // Every magnet needs a non-empty picture file at its stored SD path; the path is used
            // as the failure message.
            assertTrue(picture.getPath(), picture.isFile() && picture.length() > 0);
            // A freshly downloaded magnet records the same update time as its creation time.
            assertEquals(magnet.getP_datetime(), magnet.getP_updated_datetime());
        }
    }

    @Test
    public void offlineTapOpensTheCachedListOrExplains() throws Exception {
        ProductCategoryActivity category = device.launchToCategory();
        goOffline();

        tapCategory(category);
        // With no active network and nothing cached, the tap shows the notice instead of
        // downloading.
        assertEquals("Bad network connectivity", Device.dialogMessage());
        Device.dialog().findViewById(R.id.button_ok).performClick();
        // OK dismisses the dialog, and no dialog remains current.
        assertEquals(null, Device.dialog());

        String cached = "[{\"p_id\":\"2\",\"p_name\":\"Lion\",\"p_real_magnetSdPath\":\"\"}]";
        // A cached category list lets the offline tap open the list, and its entries are copied
        // into ALL_MAGNETS_LIST.
        sessionData.setObjectAsString(ApplicationConstants.ALL_MAGNETS_CATEGORY_LIST, cached);
        tapCategory(category);
        ProductListActivity list = device.waitFor(ProductListActivity.class, Duration.ofSeconds(2));
        assertEquals(1, list.getIntent().getIntExtra("position", -1));
        assertTrue(sessionData.getObjectAsString(ApplicationConstants.ALL_MAGNETS_LIST).contains("\"p_name\":\"Lion\""));
    }

    @Test
    public void exitAsksThenPlaysTheVideoAndFinishes() throws Exception {
        ProductCategoryActivity category = device.launchToCategory();
        category.findViewById(R.id.back_btn).performClick();
        android.app.Dialog dialog = Device.dialog();
        android.widget.Button ok = (android.widget.Button) dialog.findViewById(R.id.button_ok);
        android.widget.Button cancel = (android.widget.Button) dialog.findViewById(R.id.button_cancel);
        // Both buttons use the same custom font, loaded from the assets path.
        assertEquals("fonts/Comical Cartoon.ttf", shadowOf(ok.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(ok.getTypeface(), cancel.getTypeface());

        // Cancel closes the dialog and leaves the screen open.
        cancel.performClick();
        assertEquals(null, Device.dialog());
        // turned on its side, the screen sets up its views anew
        android.content.res.Configuration turned = new android.content.res.Configuration(category.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The landscape change rebuilds the views, and the exit flow below must still work on the
        // new views.
        category.onConfigurationChanged(turned);
        category.onBackPressed();
        ((android.widget.Button) Device.dialog().findViewById(R.id.button_ok)).performClick();

        // Confirming the exit hides relayPW and plays the exit video from the raw resources.
        assertEquals(View.INVISIBLE, category.findViewById(R.id.relayPW).getVisibility());
        android.widget.VideoView video = (android.widget.VideoView) category.findViewById(R.id.videoView);
        assertEquals("android.resource://com.mileza.androidliveapp/" + R.raw.exit_video, shadowOf(video).getVideoPath());
        // At 9 s the screen is still open; after 2 s more it has finished, so it finishes between
        // 9 s and 11 s after the confirmation.
        device.run(Duration.ofSeconds(9), Duration.ofMillis(500));
        assertTrue(!category.isFinishing());
        device.run(Duration.ofSeconds(2), Duration.ofMillis(500));
        assertTrue(category.isFinishing());
    }

    @Test
    public void instructionsShowFourSlidesThatMoveOnByThemselves() throws Exception {
        ProductCategoryActivity category = device.launchToCategory();
        category.findViewById(R.id.imageViewInstructions).performClick();
        ImageViewActivity instructions = device.waitFor(ImageViewActivity.class, Duration.ofSeconds(1));

        CustomViewPager pager = (CustomViewPager) instructions.findViewById(R.id.featuredProductsViewPager);
        // There are four slides, and one indicator view for each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((android.view.ViewGroup) instructions.findViewById(R.id.pageIndicatorLayout)).getChildCount());
        // each slide shows for one interval; a paused screen stands still
        List<Integer> pages = new ArrayList<>();
        // The newest activity controller belongs to the instructions screen, and it is used to
        // pause and resume that screen.
        ActivityController<? extends Activity> screen = device.activities.get(device.activities.size() - 1);
        for (int i = 0; i < 7; i++) {
            // Trace of the steps: 1.5 s gives page 0, 4.5 s page 1, 7.5 s page 2 (then pause), 3 s
            // paused stays at 2 (then resume), 1.5 s more stays at 2, 3 s more gives 3, and 3 s
            // more wraps to 0.
            device.run(Duration.ofMillis(i == 0 || i == 4 ? 1500 : 3000), Duration.ofMillis(100));
            pages.add(pager.getCurrentItem());
            if (i == 2) {
                screen.pause();
            } else if (i == 3) {
                screen.resume();
            }
        }
        // The last 0 shows the pager wrapping from the final slide back to the first.
        assertEquals("[0, 1, 2, 2, 2, 3, 0]", pages.toString());

        instructions.findViewById(R.id.ivBack).performClick();
        assertTrue(instructions.isFinishing());
    }
}

/*
 * Runs a full-screen slide show over a fixed list of images. onCreate builds four Image entries
 * and passes them to prepareImages, which attaches a SliderAdapter to the pager, adds one
 * indicator view per image and starts a Handler loop. The loop and the page listener share
 * SLIDE_SHOW_INDEX, so automatic and manual page changes keep the index and the highlighted dot in
 * step. onPause cancels every pending post and onResume restarts the loop, so only one chain of
 * posts runs at a time.
 */
package com.mileza.androidliveapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mileza.androidliveapp.jsonparser.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen slide show of a fixed image list, with one indicator dot per page; it advances on
 * its own every SLIDE_SHOW_INTERVAL ms.
 */
public class ImageViewActivity extends AppCompatActivity {

    private ImageView ivBack;

    private List<ImageView> pageIndicators;

    Handler slideShowHandler;
    CustomViewPager slideShowPager;

    /**
     * Index of the page shown; written by onPageSelected and by the slide-show runnable.
     */
    private int SLIDE_SHOW_INDEX = 0;
    private final int SLIDE_SHOW_INTERVAL = 3000;
    private static final int PAGE_INDICATOR_MARGIN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        List<Image> imageList = new ArrayList<Image>();
        imageList.add(new Image(1, R.drawable.one));
        imageList.add(new Image(2, R.drawable.two));
        imageList.add(new Image(3, R.drawable.three));
        imageList.add(new Image(4, R.drawable.share));

        prepareImages(imageList);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.
        finish();
    }

    private void prepareImages(List<Image> imageList) {

        slideShowPager = (CustomViewPager) findViewById(R.id.featuredProductsViewPager);

        // Handler() binds to the looper of the thread that creates it, here the UI thread, so its
        // posts run on that thread; the null check keeps a single handler.
        if (slideShowHandler == null) {
            slideShowHandler = new Handler();
        }

        slideShowPager.setAdapter(new SliderAdapter(getSupportFragmentManager(), imageList));

        pageIndicators = new ArrayList<ImageView>();
        // Indicators are added in image order, so indicator k matches page k.
        for (int i = 0; i < imageList.size(); i++) {
            ImageView imageViewPageIndicator = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(PAGE_INDICATOR_MARGIN, 0, PAGE_INDICATOR_MARGIN, 0);

            imageViewPageIndicator.setLayoutParams(layoutParams);

            imageViewPageIndicator.setBackgroundResource(R.drawable.pagination_deselected);

            pageIndicators.add(imageViewPageIndicator);
            ((LinearLayout) findViewById(R.id.pageIndicatorLayout)).addView(imageViewPageIndicator);
        }

        // Needs a non-empty image list, or get(0) throws.
        pageIndicators.get(0).setBackgroundResource(R.drawable.pagination_selected);

        slideShowPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Each scroll callback cancels pending posts and schedules a fresh one, so a
                // manual swipe pushes the next automatic step a full interval past the latest
                // scroll.
                stopSlideShow();
                startSlideShow();
            }

            @Override
            public void onPageSelected(int i) {
                // Stores the selected page so the next automatic step moves on from it.
                SLIDE_SHOW_INDEX = i;
                // Clears every dot before highlighting page i, so exactly one dot is selected.
                for (int k = 0; k < pageIndicators.size(); k++) {
                    pageIndicators.get(k).setBackgroundResource(R.drawable.pagination_deselected);
                }
                pageIndicators.get(i).setBackgroundResource(R.drawable.pagination_selected);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        startSlideShow();
    }

    public void startSlideShow() {
        // Does nothing until prepareImages has created the handler.
        if (slideShowHandler != null) {
            Runnable slideShowRunnable = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipping an empty adapter avoids a modulo by zero below.
                            if (slideShowPager != null && slideShowPager.getAdapter() != null && slideShowPager.getAdapter().getCount() > 0) {

                                // Moves the index on from the page shown, then shows that page.
                                SLIDE_SHOW_INDEX = (SLIDE_SHOW_INDEX + 1) % (slideShowPager.getAdapter().getCount());

                                // With 4 pages and index 3, the index becomes (3 + 1) % 4 = 0,
                                // wrapping to the first page.
                                slideShowPager.setCurrentItem(SLIDE_SHOW_INDEX);

                                // Reposts itself, so one post keeps the loop running until
                                // removed; if the guard fails the chain ends.
                                slideShowHandler.postDelayed(this, SLIDE_SHOW_INTERVAL);
                            }
                        }
                    });
                }
            };

            // The first advance comes one interval after the call.
            slideShowHandler.postDelayed(slideShowRunnable, SLIDE_SHOW_INTERVAL);
        }
    }

    public void stopSlideShow() {
        if (slideShowHandler != null) {
            // A null token removes every pending callback and message on this handler, including
            // the self-reposting runnable.
            slideShowHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping first keeps a second chain from starting beside the first.
        if (slideShowHandler != null) {
            stopSlideShow();
            startSlideShow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSlideShow();
    }
}

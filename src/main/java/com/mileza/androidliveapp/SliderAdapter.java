/*
 * Supplies a ViewPager with one ImagesFragment for each Image in the list, in list order, each
 * given the same centerCrop flag. The two-argument constructor leaves that flag at true. The list
 * is read again on each call rather than copied, so changes to it affect later pages and the page
 * count.
 */
package com.mileza.androidliveapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mileza.androidliveapp.jsonparser.Image;

import java.util.List;

public class SliderAdapter extends FragmentPagerAdapter {
    boolean centerCrop = true;
    List<Image> images;

    public SliderAdapter(FragmentManager fm,  List<Image> images) {
        super(fm);
        this.images = images;
    }

    public SliderAdapter(FragmentManager fm, List<Image> images, boolean centerCrop) {
        super(fm);
        this.centerCrop = centerCrop;
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        // Position runs from 0 to getCount() - 1, which is one page per list entry.
        return ImagesFragment.newInstance(images.get(position), centerCrop);
    }

    @Override
    public int getCount() {
        return images.size();
    }
}

/*
 * The base activity for screens that hold one fragment. It inflates a layout with a container and
 * asks the subclass for the fragment only while the container is empty.
 */
package com.alnevia.android.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.alnevia.android.sdk.R;

/**
 * An activity that shows the one fragment that createFragment gives.
 */
public abstract class SingleFragmentActivity extends Activity {

    /**
     * Called only when the container has no fragment yet.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager fm = getFragmentManager();
        // After a recreation such as a rotation, the FragmentManager restores the earlier
        // fragment. This check stops a second one being added on top.
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            fm.beginTransaction().add(R.id.fragmentContainer, createFragment()).commit();
        }
    }
}

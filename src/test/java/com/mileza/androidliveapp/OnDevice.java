package com.mileza.androidliveapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mileza.androidliveapp.jsonparser.SessionData;

import org.junit.Before;

/** A test of the app on a fresh device, with the content server stand-in running. */
public abstract class OnDevice {

    protected Device device;
    protected SessionData sessionData;

    @Before
    public void startDevice() throws Exception {
        Device.server();
        device = new Device();
        sessionData = new SessionData(device.app);
    }

    /** The device loses its network. */
    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}

/*
 * Subclasses AbstractArchitectCamActivity by returning the world path, title, layout, view id,
 * license key, listeners and camera position it is given through overridden getters. Its compass
 * listener shows a low-accuracy toast at most once every 5000 ms.
 */
package com.mileza.androidliveapp;

import android.hardware.SensorManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.wikitude.architect.ArchitectView;
import com.wikitude.architect.StartupConfiguration;

public class NewCamActivity extends AbstractArchitectCamActivity {
    /**
     * Starts at construction time, so low readings in the first 5000 ms show no toast.
     */
    private long lastCalibrationToastShownTimeMillis = System.currentTimeMillis();

    public String getARchitectWorldPath() {
        return "samples/1_Client$Recognition_1_Image$On$Target/index.htm";
    }

    public String getActivityTitle() {
        return "Testing Demo";
    }

    public int getContentViewId() {
        // Besides returning the layout, keeps the screen on as a side effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_new_cam;
    }

    public int getArchitectViewId() {
        return R.id.architectView;
    }

    public String getWikitudeSDKLicenseKey() {
        return "YOUR_WIKITUDE_SDK_LICENSE_KEY";
    }

    public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
        return new ArchitectView.SensorAccuracyChangeListener() {
            public void onCompassAccuracyChanged(int accuracy) {
                // An accuracy below medium counts as low; nothing is shown once the activity is
                // finishing.
                if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM && NewCamActivity.this != null && !NewCamActivity.this.isFinishing()) {
                    // A toast at t blocks another at t + 3000 (not over 5000) but allows one at t
                    // + 6000.
                    if (System.currentTimeMillis() - NewCamActivity.this.lastCalibrationToastShownTimeMillis > 5000) {
                        Toast.makeText(NewCamActivity.this, R.string.compass_accuracy_low, Toast.LENGTH_LONG).show();
                        NewCamActivity.this.lastCalibrationToastShownTimeMillis = System.currentTimeMillis();
                    }
                }
            }
        };
    }

    public ArchitectView.ArchitectUrlListener getUrlListener() {
        return new ArchitectView.ArchitectUrlListener() {
            public boolean urlWasInvoked(String uriString) {
                // Returning true reports every URL as handled, with no action taken.
                return true;
            }
        };
    }
    @Override
    protected StartupConfiguration.CameraPosition getCameraPosition() {

        // Prints the three camera position constants to standard output before returning DEFAULT.
        System.out.println("Camera Position Default:- "+StartupConfiguration.CameraPosition.DEFAULT);
        System.out.println("Camera Position Front:- "+StartupConfiguration.CameraPosition.FRONT);
        System.out.println("Camera Position Back:- "+StartupConfiguration.CameraPosition.BACK);

        return StartupConfiguration.CameraPosition.DEFAULT;
    }

}

/*
 * Tracks one feature's lifecycle as a string, starting at NOT_INITIALIZED. Owners such as the
 * cross-promotion button move it to INITIALIZING, INITIALIZED or FAILED through updateStatus,
 * which logs each change under the owner's tag.
 */
package com.alnevia.android.sdk;

public class FloopSDKFeatureStatus {
    private static final String TAG = "FloopSDKFeatureStatus";

    // MARK: status values
    static String STATUS_NOT_INITIALIZED = "NOT_INITIALIZED";

    static String STATUS_INITIALIZED = "INITIALIZED";
    static String STATUS_INITIALIZING = "INITIALIZING";
    static String STATUS_FAILED = "FAILED";

    private String status = STATUS_NOT_INITIALIZED;// default status for all feature

    private String tag;

    FloopSDKFeatureStatus(String tag) {
        this.tag = tag;
    }

    // MARK: public methods
    String status() {
        return this.status;
    }

    void updateStatus(String status) {
        logger().d(TAG, "[STATUS FEATURE] " + tag + ": update status from=" + this.status + " to=" + status);

        this.status = status;
    }

    public Boolean isInitialized() {
        return status().equals(STATUS_INITIALIZED);
    }

    public Boolean isInitializing() {
        return status().equals(STATUS_INITIALIZING);
    }

    /**
     * FAILED counts as not initialized, the same as a feature that never started.
     */
    public Boolean isNotInitialized() {
        return status().equals(STATUS_NOT_INITIALIZED) || status().equals((STATUS_FAILED));
    }

    // MARK: private handy methods
    private FloopSDKLogger logger() {
        return FloopSDKManager.sharedInstance().logger();
    }
}

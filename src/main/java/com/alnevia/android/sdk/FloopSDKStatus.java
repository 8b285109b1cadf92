/*
 * Holds the SDK's single lifecycle status and answers checks on it. FloopSDKManagerInternal moves
 * it between values with updateStatus, and other classes query it through the boolean predicates.
 * The ordering check relies on the declaration order of FloopSDKStatusEnum.
 */
package com.alnevia.android.sdk;

public class FloopSDKStatus {
    private static final String TAG = "FloopSDKStatus";
    /**
     * Created lazily on the first sharedInstance call.
     */
    private static FloopSDKStatus instance;
    /**
     * Starts as NotInitialized until the first updateStatus call.
     */
    private FloopSDKStatusEnum status = FloopSDKStatusEnum.FloopSdkStatusNotInitialized;

    /**
     * singleton
     */
    private FloopSDKStatus() {  }
    public static FloopSDKStatus sharedInstance() {
        if (instance == null) {
            synchronized (FloopSDKStatus.class) {
                instance = new FloopSDKStatus();
            }
        }
        return instance;
    }

    /**
     * SDK status
     */
    public FloopSDKStatusEnum status() {
        return this.status;
    }

    public String statusDesc() { return statusDescription(this.status); }

    /**
     * There is no transition check: any status can replace any other, and only the old and new
     * values are logged.
     */
    public void updateStatus(FloopSDKStatusEnum status) {
        logger().d(TAG,"FloopSDKManager update from=" + this.status + " to=" + status);

        this.status = status;
    }

    /**
     * Booleans
     */
    public Boolean isInitialized() {
        return status() == FloopSDKStatusEnum.FloopSdkStatusInitializedWithAppKey;
    }

    /**
     * return true when SDK init without an appkey
     */
    public boolean isOffline(){
        return status() == FloopSDKStatusEnum.FloopSdkStatusInitializedWithNoAppKey;
    }


    public Boolean isInitializing() {
        return status() == FloopSDKStatusEnum.FloopSdkStatusInitializing;
    }

    /**
     * True for NotInitialized, Failed and InitializedWithNoAppKey; false for Initializing and
     * InitializedWithAppKey.
     */
    public Boolean isNotInitialized() {
        return status() == FloopSDKStatusEnum.FloopSdkStatusNotInitialized || status() == FloopSDKStatusEnum.FloopSDKStatusFailed || status() == FloopSDKStatusEnum.FloopSdkStatusInitializedWithNoAppKey;
    }

    /**
     * Returns false and logs an error unless the status is exactly InitializedWithAppKey.
     */
    public Boolean ensureInitialized() {
        return ensureStatus(FloopSDKStatusEnum.FloopSdkStatusInitializedWithAppKey);
    }

    /**
     * Valid while the current status is at or before the argument in declaration order. For
     * example, a current status of Initializing (index 3) against NotInitialized (index 2) gives
     * compareTo > 0, so the result is false and an error is logged.
     */
    private Boolean ensureStatusGreaterThan(FloopSDKStatusEnum status) {
        Boolean isValid = true;
        if (status().compareTo(status) > 0) {
            isValid = false;
            invalidStatusError(status);
        }
        return isValid;
    }

    private boolean ensureStatus(FloopSDKStatusEnum status) {
        boolean isValid = true;
        if (status() != status) {
            isValid = false;
            invalidStatusError(status);
        }
        return isValid;
    }

    private void invalidStatusError(FloopSDKStatusEnum expectedStatus) {
        logger().e(TAG,"Invalid status: expected " + expectedStatus + ", but is " + status());
    }

    private String statusDescription(FloopSDKStatusEnum status) {
        String desc;
        switch (status) {
            case FloopSDKStatusFailed:
                desc = "Error";
                break;
            case FloopSdkStatusNotInitialized:
                desc = "NotInitialized";
                break;
            case FloopSdkStatusInitializing:
                desc = "Initializing";
                break;
            case FloopSdkStatusInitializedWithAppKey:
                desc = "Initialized";
                break;
            case FloopSdkStatusInitializedWithNoAppKey:
                desc = "InitializedWithoutAppKey";
                break;
            // Reached only by an enum value that has no case above.
            default:
                desc = "status description not implemented for " + status;
                break;
        }
        return desc;
    }

    /**
     * Helpers
     */

    private FloopSDKLogger logger() { return FloopSDKManager.sharedInstance().logger(); }
}

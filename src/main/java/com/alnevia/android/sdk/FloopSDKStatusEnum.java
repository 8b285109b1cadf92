package com.alnevia.android.sdk;

/**
 * compareTo follows declaration order: Failed < InitializedWithNoAppKey < NotInitialized <
 * Initializing < InitializedWithAppKey.
 */
public enum FloopSDKStatusEnum {


    /**
     * please do not change the order of these enums
     * statuses are compared by their order
     */
    FloopSDKStatusFailed, //API calls to /syncClient/ failed
    FloopSdkStatusInitializedWithNoAppKey, // SDK was initialized but did not have an app key
    FloopSdkStatusNotInitialized,
    FloopSdkStatusInitializing, // API call to /syncClient/ in progress
    FloopSdkStatusInitializedWithAppKey // API call to /syncClient/ succeeded


}

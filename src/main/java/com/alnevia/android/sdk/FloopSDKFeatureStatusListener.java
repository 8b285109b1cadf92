/*
 * Callbacks fired when a loaded feature succeeds or fails.
 */
package com.alnevia.android.sdk;

interface FloopSDKFeatureStatusListener {
    void onSuccessFeature();

    void onFailureFeature();
}

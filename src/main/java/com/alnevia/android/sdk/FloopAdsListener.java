package com.alnevia.android.sdk;

/**
 * Implement this interface to invoke onVideoCompleted
 * method of the object consuming a rewarded video ad.
 * <p>
 * This allows the video consumer to notify the developer
 * about whether an ad was actually seen or skipped.
 */
public interface FloopAdsListener {
    /**
     * Allows the VideoManger to invoke this method on whatever object it is
     * presently handling to notify the object about whether a rewarded video was seen
     * or skipped over.
     */
    void onVideoCompleted(boolean didComplete, boolean willReward);
}

package com.alnevia.android.sdk;

/**
 * Information about how to run/Stop a retry service.
 */
interface RetryListener {

    /**
     * Use this to launch the retry action.
     */
    public void retry();

    /**
     * You can use this to manually cancel any handler or pooling request to stop the retry.
     */
    public void stopRetry();
}

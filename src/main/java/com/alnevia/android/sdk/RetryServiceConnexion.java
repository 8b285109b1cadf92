/*
 * Repeats a RetryListener's retry call on the main thread. start posts a Runnable that calls retry
 * at once, then reposts itself after an interval chosen from how many retries have run. stop
 * cancels everything posted and calls stopRetry. A running flag keeps start from posting a second
 * loop while one is active.
 */
package com.alnevia.android.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeatedly calls a RetryListener on the main thread at growing intervals.
 */
class RetryServiceConnexion {

    private static final String TAG = "RetryServiceConnexion";
    private RetryListener listener = null;
    private Handler handler;
    private int retryCount = 0;
    private int retryInterval = 30000; // 30 Seconds
    private boolean isHandlerRunning = false;


    RetryServiceConnexion(RetryListener listener) {
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Uses the count before it is incremented: 0 to 2 give 30 s, 3 to 5 give 60 s, and 6 or more
     * give 5 min. So retries fire at 0, 30, 60, 90 and 150 s, and so on.
     */
    private int getIntervalTimer(int retryCount) {
        if (retryCount >= 6) {
            retryInterval = 5 * 60 * 1000;

        } else if (retryCount >= 3) {
            retryInterval = 60 * 1000;

        } else if (retryCount >= 0) {
            retryInterval = 30 * 1000;

        }
        return retryInterval;
    }


    void start() {
        // The limit is checked only when start is called. A loop that is already running keeps
        // reposting until stop, and retryCount is never reset.
        if (retryCount > 10) {
            stop();
        } else if (!isHandlerRunning) {
            isHandlerRunning = true;
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryInterval = getIntervalTimer(retryCount);
                                        retryCount++;
                                        listener.retry();
                                        handler.postDelayed(this, retryInterval);
                                    }
                                },
                    0);
        }
    }

    void stop() {
        if (isRunning()) {
            listener.stopRetry();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                isHandlerRunning = false;
            }
        }
    }

    private boolean isRunning() {
        return isHandlerRunning;
    }
}

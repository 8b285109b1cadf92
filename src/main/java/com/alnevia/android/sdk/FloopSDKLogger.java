package com.alnevia.android.sdk;

import android.util.Log;

/*
* FloopSDKLogger class provide support for seven log level
* LOG_LEVEL_VERBOSE
* LOG_LEVEL_DEBUG
* LOG_LEVEL_INFO
* LOG_LEVEL_WARNING
* LOG_LEVEL_ERROR
* LOG_LEVEL_ASSERT
* LOG_LEVEL_OFF
*
* default LOG_LEVEL = LOG_LEVEL_OFF
* */
public class FloopSDKLogger {

    private static final String TAG = "FloopSDKLogger";

    private static FloopSDKLogger instance;

    // Instantiate all level for logger
    // you can add more level if required just don't forget to add value with increasing numbers
    private final int LOG_LEVEL_VERBOSE = 2;
    private final int LOG_LEVEL_DEBUG = 3;
    private final int LOG_LEVEL_ERROR = 6;
    private final int LOG_LEVEL_INFO = 4;
    private final int LOG_LEVEL_WARNING = 5;
    private final int LOG_LEVEL_ASSERT = 7;
    private final int LOG_LEVEL_OFF = 8;
    private int DEFAULT_LOG_LEVEL = LOG_LEVEL_OFF;

    // Unique method which return the instance of this class
    public static FloopSDKLogger sharedInstance() {
        if (instance == null) {
            instance = new FloopSDKLogger();
        }
        return instance;
    }

    /*
    * accept only numeric value
    * accepted value is :
    * LOG_LEVEL_VERBOSE : 2
    * LOG_LEVEL_DEBUG : 3
    * LOG_LEVEL_INFO : 4
    * LOG_LEVEL_WARNING : 5
    * LOG_LEVEL_ERROR : 6
    * LOG_LEVEL_ASSERT : 7
    * LOG_LEVEL_OFF : 8
    **/
    public void setLogLevel(int level) {
        // Out-of-range values keep the current level. The complaint goes straight to Log.d, so it
        // shows even when logging is off.
        if (level >= LOG_LEVEL_VERBOSE && level <= LOG_LEVEL_OFF) {
            DEFAULT_LOG_LEVEL = level;
        } else {
            Log.d(TAG, "setLogLevel wrong value=" + level + "(2 to 8 only accepted value)");
        }
    }

    String getLogLevel() {
        String level = null;

        try {
            // setLogLevel only stores values from 2 to 8, and every one of them is a case here, so
            // null is never returned through that path.
            level = logLevelDescription(DEFAULT_LOG_LEVEL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return level;

    }

    private String logLevelDescription(int logValue) throws Exception {

        String description;

        switch (logValue) {
            case LOG_LEVEL_VERBOSE:
                description = "LOG_LEVEL_VERBOSE";
                break;
            case LOG_LEVEL_DEBUG:
                description = "LOG_LEVEL_DEBUG";
                break;
            case LOG_LEVEL_INFO:
                description = "LOG_LEVEL_INFO";
                break;
            case LOG_LEVEL_WARNING:
                description = "LOG_LEVEL_WARNING";
                break;
            case LOG_LEVEL_ERROR:
                description = "LOG_LEVEL_ERROR";
                break;
            case LOG_LEVEL_ASSERT:
                description = "LOG_LEVEL_ASSERT";
                break;
            case LOG_LEVEL_OFF:
                description = "LOG_LEVEL_OFF";
                break;
            default:
                throw new Exception();
        }

        return description;
    }

    public void v(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_VERBOSE)) {
            Log.v(tag, "[Floop SDK] " + msg);
        }
    }

    public void d(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_DEBUG)) {
            Log.d(tag, "[Floop SDK] " + msg);
        }
    }

    public void i(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_INFO)) {
            Log.i(tag, "[Floop SDK] " + msg);
        }
    }

    public void w(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_WARNING)) {
            Log.w(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_ERROR)) {
            Log.e(tag, "[Floop SDK] " + msg);
        }
    }

    // logs regardless of the log level when visibility is true
    void a(String tag, String msg, boolean visibility) {
        if (visibility) {
            Log.d(tag, "[Floop SDK] " + msg);
        }
    }

    //used to determine whether to log a message to Logcat.
    private boolean isLoggable(int messageLevel) {
        boolean result;
        // OFF suppresses everything. Otherwise a message logs when its level is at or above the
        // configured one. For example, at WARNING (5), d (3) is dropped and e (6) is logged.
        switch (DEFAULT_LOG_LEVEL) {
            case LOG_LEVEL_OFF:
                result = false;
                break;
            default:
                result = messageLevel >= DEFAULT_LOG_LEVEL;
                break;
        }
        return result;
    }
}

package com.mileza.androidliveapp;

/**
 * Holds the Wikitude SDK license key as a compile-time constant, so it is inlined into every class
 * that reads it.
 */
public class WikitudeSDKConstants {

    /*
     * License key of the Wikitude SDK.
     */
    public static final String WIKITUDE_SDK_KEY = "YOUR_WIKITUDE_SDK_KEY";

}

package com.alnevia.android.sdk;

/* Interface to implement for Server Call status */
public interface FloopSDKListener {
    /**
     * Method to define when initializing floop client
     */
    void onInitializingFloopClient();

    /**
     * Method to define on successful initialization of floop client
     */
    void onSuccessFloopClient();

    /**
     * Method to define on failure of initialization of floop client
     */
    void onFailureFloopClient(int statusCode, String errorResponse);
}

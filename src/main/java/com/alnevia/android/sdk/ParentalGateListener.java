package com.alnevia.android.sdk;

/**
 * To receive status about the parental gate.
 */
public interface ParentalGateListener {

    /**
     * Triggered when the user successfully answered the parental gate question.
     */
    public void onSuccessAnswer();

    /**
     * Triggered when the user did not answer correctly the parental gate question.
     */
    public void onFailureAnswer();

    /**
     * Triggered when an error happened.
     */
    public void onError();

}

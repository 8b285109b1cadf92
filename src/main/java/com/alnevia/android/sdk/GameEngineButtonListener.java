/*
 * Callback pair reporting a success or a failure, with no arguments.
 */
package com.alnevia.android.sdk;

interface GameEngineButtonListener {
    void onSuccess();
    void onFailure();
}

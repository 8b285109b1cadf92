/*
 * Callbacks the ad settings request fires on start, success and failure.
 */
package com.alnevia.android.sdk;

interface VideoAdSettingsListener {
	void onSuccessAdSettings();
	void onFailureAdSettings(String errorResponse);
	void onInitializingAdSettings();
}

/*
 * Callbacks through which VideoAdDownloadUrl reports each loading stage.
 */
package com.alnevia.android.sdk;

public interface VideoAdDownloadUrlListener {

  void onInitializingVideoAd();

  void onSuccessVideoAd();

  void onFailureVideoAd(String errorMessage);

}

/*
 * Funnel names, matched against event funnel names by constant name.
 */
package com.alnevia.android.sdk;

public enum AnalyticsFunnel {
    InAppCrossPromotion,
    VideoGallery
}

package com.alnevia.android.sdk;

/**
 * The pages WebViewActivity can show, passed as its "feature" extra.
 */
public enum WebViewFeaturesEnum {
    CrossPromotionGroup,
    VideoGallery,
    VideoAdPostPlay
}

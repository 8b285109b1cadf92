/*
 * Tracks a progress value starting at zero, with package-level fields.
 */
package com.mileza.androidliveapp.model;

public class ProgressModel {
    int progress = 0;
    String progressId;
    public int getProgress() {
        return progress;
    }
}

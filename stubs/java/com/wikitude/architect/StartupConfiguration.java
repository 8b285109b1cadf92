/*
 * Stand-in for Wikitude's StartupConfiguration (the Wikitude AR SDK cannot be had here): holds
 * what the app passes to ArchitectView.onCreate.
 */
package com.wikitude.architect;

public class StartupConfiguration {

    public enum CameraPosition {
        DEFAULT, FRONT, BACK
    }

    final String licenseKey;
    final int features;
    final CameraPosition cameraPosition;

    public StartupConfiguration(String licenseKey, int features, CameraPosition cameraPosition) {
        this.licenseKey = licenseKey;
        this.features = features;
        this.cameraPosition = cameraPosition;
    }

    @Override
    public String toString() {
        return "licenseKey=" + licenseKey + " features=" + features + " cameraPosition=" + cameraPosition;
    }
}

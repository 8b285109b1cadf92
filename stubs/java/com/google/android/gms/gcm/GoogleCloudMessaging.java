/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms:play-services-gcm is not
 * served and its service cannot be reached here). register hands out a registration id made on
 * this device for the sender ids, so that the app's registration path runs; no message ever
 * arrives through it.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return "standin:" + String.join(",", senderIds) + ":" + UUID.randomUUID();
    }
}

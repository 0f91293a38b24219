// Stand-in for the Google Cloud Messaging client, so that the app builds and runs without it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Blocking in the real client; here the registration id is made on the device.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        // Random id on each call with no network use; here only missing sender ids throw
        // IOException.
        return "APA91-" + UUID.randomUUID().toString().replace("-", "");
    }
}

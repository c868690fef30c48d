package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for the Places SDK's Places (Google's places client library answers from Google's
 * servers with the app's key): it only notes that the app has set it up, which the stand-in
 * search widget requires. The stand-in needs no key.
 */
public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }
}

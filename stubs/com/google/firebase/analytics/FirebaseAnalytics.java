// Stand-in for Firebase Analytics, an analytics service that is not rebuilt here: it records
// nothing, and getInstance only hands back an instance so that the app's code runs.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}

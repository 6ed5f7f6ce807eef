// Stands for Firebase Analytics (com.google.firebase:firebase-analytics), which cannot run here
// without Google services: the one member the app calls (PABaseActivity starts it), one instance
// per process as in the library.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}

/*
 * Stand-in for Firebase Analytics (an AAR not served as a plain jar here, and an analytics
 * service): logEvent keeps each event, name and parameters, in LOGGED so that it can be read.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> LOGGED = new ArrayList<>();
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        LOGGED.add(Pair.create(name, params));
    }
}

// Stand-in for the analytics service, which is not served here: it writes each logged event, its
// name and its bundle, to Logcat instead of sending it anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        for (String key : params.keySet())
            line.append(' ').append(key).append('=').append(params.get(key));
        Log.i(TAG, line.toString());
    }
}

// Stand-in for Firebase Analytics: events and user properties are logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    /**
     * The params bundle is dropped, and only the event name is logged; the real call sends the
     * parameters with the event.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}

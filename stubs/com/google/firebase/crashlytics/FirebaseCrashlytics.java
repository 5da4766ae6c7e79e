// Stand-in for Firebase Crashlytics: each line goes to the verbose log, as the crash report's
// trail would hold it.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void log(String message) {
        Log.v("FirebaseCrashlytics", message);
    }
}

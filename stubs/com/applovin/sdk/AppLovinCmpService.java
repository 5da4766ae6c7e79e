// Stand-in for AppLovin's consent flow: it logs the form it is asked to show, then completes.
package com.applovin.sdk;

import android.app.Activity;
import android.util.Log;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        Log.i(AppLovinSdk.TAG, "showCmpForExistingUser");
        AppLovinSdk.post(() -> listener.onCompleted(null));
    }
}

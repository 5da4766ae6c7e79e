// Stand-in for AppLovin's SDK (ads are not rebuilt here): it logs what it is asked and answers
// on the main thread, after the call returns, as from a network.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String TAG = "AppLovinSdk";
    private static AppLovinSdk sInstance;
    private final AppLovinAdService mAdService = new AppLovinAdService();
    private final AppLovinCmpService mCmpService = new AppLovinCmpService();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        sInstance = new AppLovinSdk();
        return sInstance;
    }

    public static AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk");
        post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /**
     * Only logs the name; the real SDK records the mediation provider, but this stub keeps
     * nothing.
     */
    public void setMediationProvider(String provider) {
        Log.i(TAG, "setMediationProvider " + provider);
    }

    public AppLovinCmpService getCmpService() {
        return mCmpService;
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }
}

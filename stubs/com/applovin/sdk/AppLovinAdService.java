// Stand-in for AppLovin's classic ad service: every request fills.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        Log.i(AppLovinSdk.TAG, "loadNextAd " + size.getHeight());
        AppLovinSdk.post(() -> listener.adReceived(new AppLovinAd() {}));
    }
}

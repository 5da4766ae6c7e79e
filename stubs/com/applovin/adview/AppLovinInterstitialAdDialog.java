// Stand-in for AppLovin's classic interstitial: a shown ad is displayed, then the player closes it.
package com.applovin.adview;

import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener mDisplayListener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        Log.i(AppLovinSdk.TAG, "showAndRender");
        AppLovinSdk.post(() -> {
            mDisplayListener.adDisplayed(ad);
            mDisplayListener.adHidden(ad);
        });
    }
}

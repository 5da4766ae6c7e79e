// Stand-in for a MAX interstitial (ads are not rebuilt here): an ad unit id that is not empty
// fills, an empty one gets no fill; a shown ad is displayed, then the player closes it. A loaded
// ad left unshown for an hour expires and is no longer ready.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String mAdUnitId;
    private final MaxAd mAd = new MaxAd() {};
    private MaxAdListener mListener;
    private boolean mReady = false;
    private long mLoadedAt;

    public MaxInterstitialAd(String adUnitId, Context context) {
        mAdUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        Log.i(AppLovinSdk.TAG, "MAX interstitial loadAd '" + mAdUnitId + "'");
        AppLovinSdk.post(() -> {
            mReady = !mAdUnitId.isEmpty();
            mLoadedAt = SystemClock.uptimeMillis();
            if (mReady) {
                mListener.onAdLoaded(mAd);
            } else {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError(MaxError.NO_FILL));
            }
        });
    }

    public boolean isReady() {
        return mReady && SystemClock.uptimeMillis() - mLoadedAt < 60 * 60 * 1000;
    }

    public void showAd() {
        Log.i(AppLovinSdk.TAG, "MAX interstitial showAd");
        mReady = false;
        AppLovinSdk.post(() -> {
            mListener.onAdDisplayed(mAd);
            mListener.onAdHidden(mAd);
        });
    }
}

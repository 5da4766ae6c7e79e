// Stand-in for a Facebook Audience Network interstitial.
package com.facebook.ads;

import android.util.Log;

public class InterstitialAd {
    private boolean mDestroyed = false;

    public void show() {
        Log.i("FacebookAds", "interstitial show");
    }

    /**
     * Only destroy makes this true; real ads also become invalid when they expire.
     */
    public boolean isAdInvalidated() {
        return mDestroyed;
    }

    public void destroy() {
        Log.i("FacebookAds", "interstitial destroy");
        mDestroyed = true;
    }
}

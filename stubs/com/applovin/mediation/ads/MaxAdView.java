// Stand-in for a MAX banner view (ads are not rebuilt here): an ad unit id that is not empty
// fills, an empty one gets no fill.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends RelativeLayout {
    private final String mAdUnitId;
    private MaxAdViewAdListener mListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        mAdUnitId = adUnitId;
    }

    /**
     * Only logs; the real view applies the parameter to its requests.
     */
    public void setExtraParameter(String key, String value) {
        Log.i(AppLovinSdk.TAG, "MAX banner " + key + "=" + value);
    }

    public void setListener(MaxAdViewAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        Log.i(AppLovinSdk.TAG, "MAX banner loadAd '" + mAdUnitId + "'");
        AppLovinSdk.post(() -> {
            if (mAdUnitId.isEmpty()) {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError(MaxError.NO_FILL));
            } else {
                mListener.onAdLoaded(new MaxAd() {});
            }
        });
    }

    /**
     * Only logs: no reload is ever scheduled, unlike the real view, which refreshes the banner on
     * a timer.
     */
    public void startAutoRefresh() {
        Log.i(AppLovinSdk.TAG, "MAX banner startAutoRefresh");
    }

    public void stopAutoRefresh() {
        Log.i(AppLovinSdk.TAG, "MAX banner stopAutoRefresh");
    }
}

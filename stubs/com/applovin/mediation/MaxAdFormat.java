// Stand-in for MAX ad formats: the adaptive banner is 50 dp high.
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);

    private final int mHeight;

    private MaxAdFormat(int height) {
        mHeight = height;
    }

    /**
     * Always 50 here; the real adaptive height depends on the screen width.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        return new AppLovinSdkUtils.Size(mHeight);
    }
}

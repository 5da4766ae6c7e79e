// Stand-in for AppLovin's privacy settings: logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    /**
     * Only logs; the real SDK stores this flag and applies it to ad requests.
     */
    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Log.i(AppLovinSdk.TAG, "age restricted user: " + isAgeRestrictedUser);
    }
}

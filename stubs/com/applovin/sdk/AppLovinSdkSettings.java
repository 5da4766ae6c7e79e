// Stand-in for AppLovin's SDK settings: the terms and privacy-policy flow it is given is logged.
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings mTermsFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public AppLovinSdkSettings(Context context) {
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return mTermsFlowSettings;
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        /**
         * Only logs the flag; the real settings keep it so the SDK can show its consent flow.
         */
        public void setEnabled(boolean enabled) {
            Log.i(AppLovinSdk.TAG, "terms and privacy policy flow enabled: " + enabled);
        }

        public void setPrivacyPolicyUri(Uri uri) {
            Log.i(AppLovinSdk.TAG, "privacy policy: " + uri);
        }
    }
}

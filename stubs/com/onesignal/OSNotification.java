// Stand-in for a OneSignal notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final JSONObject mAdditionalData;

    public OSNotification(JSONObject additionalData) {
        mAdditionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return mAdditionalData;
    }
}

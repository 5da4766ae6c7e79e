// Stand-in for OneSignal's push SDK: what it is asked is logged; the host opens a notification
// through openNotification. Nothing gives privacy consent here.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class OneSignal {
    public static final String TAG = "OneSignal";
    private static OSNotificationOpenedHandler sOpenedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    /**
     * Only logs; in the real SDK, true holds it back until consent is given.
     */
    public static void setRequiresUserPrivacyConsent(boolean required) {
        Log.i(TAG, "setRequiresUserPrivacyConsent " + required);
    }

    public static boolean userProvidedPrivacyConsent() {
        return false;
    }

    public static void setAppId(String appId) {
        Log.i(TAG, "setAppId " + appId);
    }

    public static void initWithContext(Context context) {
        Log.i(TAG, "initWithContext");
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        sOpenedHandler = handler;
    }

    /**
     * Only logs; the real call removes this app's shown notifications.
     */
    public static void clearOneSignalNotifications() {
        Log.i(TAG, "clearOneSignalNotifications");
    }

    public static void disablePush(boolean disable) {
        Log.i(TAG, "disablePush " + disable);
    }

    // Host side: the player opens a notification that carries this data.
    public static void openNotification(final JSONObject additionalData) {
        new Handler(Looper.getMainLooper()).post(() ->
                sOpenedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData))));
    }
}

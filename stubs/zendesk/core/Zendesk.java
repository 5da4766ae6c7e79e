// Stand-in for Zendesk's core SDK: its start and identity are logged.
package zendesk.core;

import android.content.Context;
import android.util.Log;

public enum Zendesk {
    INSTANCE;

    public static final String TAG = "Zendesk";

    public void init(Context context, String url, String appId, String clientId) {
        // Only logs; the real SDK keeps this configuration.
        Log.i(TAG, "init " + url + " " + appId + " " + clientId);
    }

    public void setIdentity(AnonymousIdentity identity) {
        Log.i(TAG, "setIdentity anonymous");
    }
}

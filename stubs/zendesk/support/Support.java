// Stand-in for Zendesk's Support SDK: its start is logged.
package zendesk.support;

import android.util.Log;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    public void init(Zendesk zendesk) {
        // Only logs, unlike Zendesk's real Support setup.
        Log.i(Zendesk.TAG, "Support init");
    }
}

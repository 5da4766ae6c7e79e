// Stand-in for the bridge to the game's native code, which is not here: it logs each message.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
    public static final String TAG = "AndroidNDKHelper";

    public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
        Log.i(TAG, methodToCall + " " + paramList);
    }
}

/*
 * Hosts the cocos2d-x game and hands every Android lifecycle event and activity result to one
 * AwesomeSDK, which onCreate sets up in order: package name and version, then device parameters,
 * then billing with three SKU lists read from manifest meta-data. The SDK calls the public methods
 * back, and each one turns its event into a named message with a JSON "sku" field for the native
 * game through AndroidNDKHelper.
 */
package org.zalrovan.awesome;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.easyndk.classes.AndroidNDKHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's launcher activity. It creates the AwesomeSDK, hands it the lifecycle and tells the game
 * what the SDK reports. mIsForAmazon can be set on mAwesomeSDK before onCreate.
 */
public class FirstClassMediaActivity extends Cocos2dxActivity {

    public final AwesomeSDK mAwesomeSDK = new AwesomeSDK();
    public boolean mIsDebug = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so it reflects the installed application; it is true only for
        // builds marked debuggable.
        mIsDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mAwesomeSDK.init(this, getPackageName(), info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // When package info cannot be read, init is skipped and only logged, yet device
            // parameters and billing below still run.
            AwesomeSDK.CrashlyticsLog(Log.ERROR, "AWESOME", "Failed to read package info: " + e.getMessage());
        }
        mAwesomeSDK.setDeviceParams(true);
        mAwesomeSDK.initBilling(this, mAwesomeSDK.getMetaData("sku_consumables"), mAwesomeSDK.getMetaData("sku_no_ads"), mAwesomeSDK.getMetaData("sku_premium"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAwesomeSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAwesomeSDK.onPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before the framework's own onDestroy runs.
        mAwesomeSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK returns true when the result was its own; only otherwise does Cocos2dxActivity
        // see it.
        if (!mAwesomeSDK.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public int getDefaultBannersGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public void adNetworksReady() {
        tellGame("adNetworksReady", null);
    }

    public void onPushOpened() {
        tellGame("onPushOpened", null);
    }

    public void onProductPurchased(String sku) {
        tellGame("onProductPurchased", sku);
    }

    public void onConsumablePurchased(String sku) {
        tellGame("onConsumablePurchased", sku);
    }

    private void tellGame(String method, String sku) {
        JSONObject info = new JSONObject();
        try {
            // JSONObject.put with a null value drops the key, so onPushOpened sends {} while
            // onProductPurchased("remove_ads") sends {"sku":"remove_ads"}.
            info.put("sku", sku);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters(method, info);
    }
}

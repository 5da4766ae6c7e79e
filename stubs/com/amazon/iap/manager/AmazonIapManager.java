// Stand-in for the Amazon in-app purchasing manager (billing is not rebuilt here). The store lists
// the prices in sPrices and takes no payment unless a test sets sPaying.
package com.amazon.iap.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AmazonIapManager {
    public static final String TAG = "AmazonIapManager";
    public static final Map<String, String> sPrices = new HashMap<>();
    public static boolean sPaying = false;

    private final AmazonIapEventListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface AmazonIapEventListener {
        void onBillingInitialized();

        void onBillingError();

        void onProductPurchased(String sku);
    }

    public AmazonIapManager(Context context, AmazonIapEventListener listener, String sku) {
        Log.i(TAG, "manager for " + sku);
        mListener = listener;
        mHandler.post(listener::onBillingInitialized);
    }

    public void purchase(final String sku) {
        Log.i(TAG, "purchase " + sku);
        mHandler.post(() -> {
            if (sPaying) {
                mListener.onProductPurchased(sku);
            } else {
                mListener.onBillingError();
            }
        });
    }

    public String getPrice(String sku) {
        String price = sPrices.get(sku);
        return price != null ? price : "";
    }
}

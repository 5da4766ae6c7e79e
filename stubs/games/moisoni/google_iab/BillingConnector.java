// Stand-in for the Play billing library (billing is not rebuilt here). The store lists the prices
// in sPrices and owns the products in sOwned; it takes no payment unless a test sets sPaying.
// Answers come on the main thread, after the call returns, as from the store.
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import games.moisoni.google_iab.enums.ErrorType;
import games.moisoni.google_iab.enums.SkuProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingConnector {
    public static final String TAG = "BillingConnector";
    public static final Map<String, String> sPrices = new HashMap<>();
    public static final Set<String> sOwned = new HashSet<>();
    public static boolean sPaying = false;
    private static int sOrders = 0;

    private List<String> mConsumableIds = Collections.emptyList();
    private List<String> mNonConsumableIds = Collections.emptyList();
    private List<String> mSubscriptionIds = Collections.emptyList();
    private boolean mAutoAcknowledge = false;
    private BillingEventListener mListener;

    /**
     * The key is ignored and no purchase signature is checked, while the real connector uses it to
     * verify purchases.
     */
    public BillingConnector(Context context, String base64Key) {
    }

    public BillingConnector autoAcknowledge() {
        mAutoAcknowledge = true;
        return this;
    }

    /**
     * Does nothing here; the real call turns on the library's debug logging.
     */
    public BillingConnector enableLogging() {
        return this;
    }

    public void setConsumableIds(List<String> ids) {
        mConsumableIds = ids;
    }

    public void setNonConsumableIds(List<String> ids) {
        mNonConsumableIds = ids;
    }

    public void setSubscriptionIds(List<String> ids) {
        mSubscriptionIds = ids;
    }

    public void setBillingEventListener(BillingEventListener listener) {
        mListener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private PurchaseInfo newPurchase(String sku) {
        SkuProductType type = mConsumableIds.contains(sku) ? SkuProductType.CONSUMABLE
                : mSubscriptionIds.contains(sku) ? SkuProductType.SUBSCRIPTION : SkuProductType.NON_CONSUMABLE;
        // Order ids come from one counter shared by all connectors, not from Play.
        return new PurchaseInfo(sku, type, "GPA." + (++sOrders));
    }

    public void connect() {
        final List<String> ids = new ArrayList<>(mConsumableIds);
        ids.addAll(mNonConsumableIds);
        ids.addAll(mSubscriptionIds);
        Log.i(TAG, "connect " + ids);
        post(() -> {
            String currency = NumberFormat.getCurrencyInstance().getCurrency().getCurrencyCode();
            List<SkuInfo> listed = new ArrayList<>();
            List<PurchaseInfo> owned = new ArrayList<>();
            for (String sku : ids) {
                if (sPrices.containsKey(sku)) {
                    listed.add(new SkuInfo(sku, sPrices.get(sku), currency));
                }
                if (sOwned.contains(sku)) {
                    owned.add(newPurchase(sku));
                }
            }
            mListener.onProductsFetched(listed);
            mListener.onPurchasedProductsFetched(owned);
        });
    }

    public void purchase(Activity activity, final String sku) {
        Log.i(TAG, "purchase " + sku);
        post(() -> {
            if (sOwned.contains(sku)) {
                mListener.onBillingError(this, new BillingResponse(ErrorType.ITEM_ALREADY_OWNED));
            } else if (!sPaying) {
                mListener.onBillingError(this, new BillingResponse(ErrorType.BILLING_ERROR));
            } else {
                sOwned.add(sku);
                PurchaseInfo purchase = newPurchase(sku);
                mListener.onProductsPurchased(Collections.singletonList(purchase));
                if (mAutoAcknowledge && purchase.getSkuProductType() != SkuProductType.CONSUMABLE) {
                    mListener.onPurchaseAcknowledged(purchase);
                }
            }
        });
    }

    public void subscribe(Activity activity, String sku) {
        purchase(activity, sku);
    }

    public void consumePurchase(final PurchaseInfo purchase) {
        Log.i(TAG, "consume " + purchase.getSku() + " " + purchase.getOrderId());
        // Ownership ends at once, before the callback; the real connector waits for Play to
        // confirm the consumption.
        sOwned.remove(purchase.getSku());
        post(() -> mListener.onPurchaseConsumed(purchase));
    }
}

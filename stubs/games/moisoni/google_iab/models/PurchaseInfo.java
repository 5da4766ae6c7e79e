// Stand-in for the Play billing library's purchase.
package games.moisoni.google_iab.models;

import games.moisoni.google_iab.enums.SkuProductType;

/**
 * Holds only sku, type and order id; real purchases also carry a purchase token and signature.
 */
public class PurchaseInfo {
    private final String mSku;
    private final SkuProductType mSkuProductType;
    private final String mOrderId;

    public PurchaseInfo(String sku, SkuProductType skuProductType, String orderId) {
        mSku = sku;
        mSkuProductType = skuProductType;
        mOrderId = orderId;
    }

    public String getSku() {
        return mSku;
    }

    public SkuProductType getSkuProductType() {
        return mSkuProductType;
    }

    public String getOrderId() {
        return mOrderId;
    }
}

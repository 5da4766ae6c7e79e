// Stand-in for the Play billing library's product listing.
package games.moisoni.google_iab.models;

public class SkuInfo {
    private final String mSku;
    private final String mPrice;
    private final String mPriceCurrencyCode;

    public SkuInfo(String sku, String price, String priceCurrencyCode) {
        mSku = sku;
        mPrice = price;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}

// Stand-in for the Play billing library's product types.
package games.moisoni.google_iab.enums;

public enum SkuProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION
}

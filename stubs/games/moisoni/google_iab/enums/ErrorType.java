// Stand-in for the Play billing library's error types.
package games.moisoni.google_iab.enums;

public enum ErrorType {
    BILLING_ERROR,
    ITEM_ALREADY_OWNED
}

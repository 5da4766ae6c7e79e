// Stand-in for a MAX error.
package com.applovin.mediation;

public class MaxError {
    public static final int NO_FILL = 204;

    private final int mCode;

    public MaxError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}

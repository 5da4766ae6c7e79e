// Stand-in for a loaded MAX ad.
package com.applovin.mediation;

public interface MaxAd {
}

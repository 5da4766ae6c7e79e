// Stand-in for AppLovin's consent-flow error; the stand-in flow completes with none.
package com.applovin.sdk;

public class AppLovinCmpError {
}

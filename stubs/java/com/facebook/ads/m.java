/*
 * Stand-in for the Facebook Audience Network SDK's interstitial listener: d(ad) displayed,
 * e(ad) dismissed. The SDK is an ad service and is not rebuilt here.
 */
package com.facebook.ads;

public interface m extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}

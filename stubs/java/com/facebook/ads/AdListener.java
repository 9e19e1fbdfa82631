/*
 * Stand-in for the Facebook Audience Network SDK's ad listener. The SDK is an ad service and is not
 * rebuilt here.
 */
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}

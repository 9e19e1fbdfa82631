/*
 * Stand-in for the Facebook Audience Network SDK's interstitial listener. The SDK is an ad service and is not
 * rebuilt here.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

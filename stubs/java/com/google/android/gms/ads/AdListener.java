/*
 * Stand-in for the Google Mobile Ads SDK's ad listener (the SDK is an ad service and is not
 * rebuilt here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}

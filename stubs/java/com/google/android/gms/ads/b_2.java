/*
 * Stand-in for the Google Mobile Ads SDK's ad listener (the SDK is an ad service and is not
 * rebuilt here). a(int): the load failed; b(): an ad loaded; a(): an interstitial opened;
 * c(): an interstitial closed; d(): the user left the app.
 */
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}

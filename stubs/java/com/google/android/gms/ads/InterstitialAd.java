/*
 * Stand-in for the Google Mobile Ads SDK's interstitial. It serves no ad: a load reports
 * "no fill" and the interstitial is never loaded. Only a test's own call to fill()
 * makes it loaded; close() is the user closing a shown one. The SDK is an ad service and is not
 * rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;
    private boolean showing;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: none is served, so the listener hears "no fill". */
    public void loadAd(AdRequest request) {
        // This stub makes no check here, while the SDK's loadAd throws IllegalStateException when
        // setAdUnitId was not called first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !loaded) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            showing = true;
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    }

    /** For tests only: makes this interstitial report a loaded ad. */
    public void fill() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /** For tests only: the user closes the shown ad. */
    public void close() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}

/*
 * Stand-in for the Facebook Audience Network SDK's interstitial. It serves no ad: a load reports
 * "no fill" to the listener set by then, and it is never loaded. Only a test's own call to fill()
 * makes it loaded; close() is the user closing a shown one. The SDK is an ad service and is not
 * rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean destroyed;
    private boolean loaded;
    private boolean showing;

    /**
     * This stub ignores context and placementId, while the SDK's interstitial loads its ad for
     * that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: none is served, so the listener hears "no fill". */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed && !loaded) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Returns nothing here, while the SDK's show returns a boolean that tells whether the ad was
     * shown.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            showing = true;
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
            }
        }
    }

    /** For tests only: makes this interstitial report a loaded ad. */
    public void fill() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /** For tests only: the user closes the shown ad. */
    public void close() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        }
    }
}

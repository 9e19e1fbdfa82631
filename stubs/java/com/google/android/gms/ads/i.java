/*
 * Stand-in for the Google Mobile Ads SDK's interstitial. It serves no ad: a load reports
 * "no fill" (error 3) and the interstitial is never loaded. Only a test's own call to fill()
 * makes it loaded; close() is the user closing a shown one. The SDK is an ad service and is not
 * rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
    private String adUnitId;
    private b_2 listener;
    private boolean loaded;
    private boolean showing;

    public i(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad: none is served, so the listener hears "no fill". */
    public void a(d_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !loaded) {
                    listener.a(f.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void b() {
        if (loaded) {
            loaded = false;
            showing = true;
            if (listener != null) {
                listener.a();
            }
        }
    }

    /** For tests only: makes this interstitial report a loaded ad. */
    public void fill() {
        loaded = true;
        if (listener != null) {
            listener.b();
        }
    }

    /** For tests only: the user closes the shown ad. */
    public void close() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.c();
            }
        }
    }
}

/*
 * Stand-in for the Facebook Audience Network SDK's interstitial. It serves no ad: a load reports
 * "no fill" to the listener set by then, and it is never loaded. The SDK is an ad service and is
 * not rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class j implements a_2 {
    private m listener;
    private boolean destroyed;

    public j(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(m listener) {
        this.listener = listener;
    }

    /** Loads an ad: none is served, so the listener hears "no fill". */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.a(j.this, c.NO_FILL);
                }
            }
        });
    }

    /** Destroy. */
    public void b() {
        destroyed = true;
        listener = null;
    }

    /** Whether an ad is loaded: never. */
    public boolean c() {
        return false;
    }

    /** Shows the loaded ad; there is none. */
    public void d() {
    }
}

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

public class j implements a_2 {
    private m listener;
    private boolean destroyed;
    private boolean loaded;
    private boolean showing;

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
                if (listener != null && !destroyed && !loaded) {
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

    /** Whether an ad is loaded. */
    public boolean c() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void d() {
        if (loaded) {
            loaded = false;
            showing = true;
            if (listener != null) {
                listener.d(this);
            }
        }
    }

    /** For tests only: makes this interstitial report a loaded ad. */
    public void fill() {
        loaded = true;
        if (listener != null) {
            listener.a(this);
        }
    }

    /** For tests only: the user closes the shown ad. */
    public void close() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.e(this);
            }
        }
    }
}

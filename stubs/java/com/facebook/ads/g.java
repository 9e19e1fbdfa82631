/*
 * Stand-in for the Facebook Audience Network SDK's banner view. It serves no ad: every load
 * reports "no fill" to its listener. destroy (b) leaves the view empty and detached.
 * The SDK is an ad service and is not rebuilt here.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class g extends FrameLayout implements a_2 {
    private d listener;

    public g(Context context, String placementId, f size) {
        super(context);
    }

    public void setAdListener(d listener) {
        this.listener = listener;
    }

    /** Loads an ad: none is served, so the listener hears "no fill". */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(g.this, c.NO_FILL);
                }
            }
        });
    }

    /** Destroy. */
    public void b() {
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

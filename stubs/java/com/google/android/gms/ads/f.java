/*
 * Stand-in for the Google Mobile Ads SDK's banner view. It serves no ad: every load reports
 * "no fill" (error 3) to its listener. destroy (d) leaves the view empty and detached.
 * The SDK is an ad service and is not rebuilt here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class f extends FrameLayout {
    public static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private e_2 adSize;
    private b_2 listener;
    private boolean loading;

    public f(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(e_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad: none is served, so the listener hears "no fill". */
    public void a(d_2 request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.a(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether a load is under way. */
    public boolean a() {
        return loading;
    }

    /** Resume. */
    public void b() {
    }

    /** Pause. */
    public void c() {
    }

    /** Destroy. */
    public void d() {
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

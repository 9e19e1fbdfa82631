/*
 * Routes ad calls from any Context to the MyApplication instance behind getApplicationContext.
 * Each call is wrapped in a catch that passes the exception to AppLogger.logException. When the
 * cast or call fails, boolean queries yield false and getAdView yields null, so callers see a
 * missing ad instead of a crash.
 */
package com.ralrimex.hisab.kitab.book.utils;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class AdHelper {
    public static String tag = "AddUtils";

    public static void showAd(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).resumeAd();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static void pauseAd(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).pauseAd();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static boolean isAdLoaded(Context context) {
        boolean status = false;
        try {
            status = ((MyApplication) context.getApplicationContext()).isAdLoaded();
        } catch (Exception e) {
            AppLogger.logException(e);

        }
        return status;

    }

    public static boolean hasAdView(Context context) {
        boolean status = false;
        try {
            status = ((MyApplication) context.getApplicationContext()).hasAdView();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return status;

    }

    /**
     * Loads only when isAdLoading is false, meaning there is no adView or it is neither loaded nor
     * reporting adView.isLoading() as true.
     */
    public static void loadIfIdle(Context context) {
        try {
            MyApplication app = (MyApplication) context.getApplicationContext();
            // Skipping here matters because MyApplication.loadAd always builds a new AdView and
            // request, which replaces the current one.
            if (!app.isAdLoading()) {
                app.loadAd(context);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Unlike loadIfIdle, this starts a new load even when a view is already loaded or loading.
     */
    public static void loadAd(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).loadAd(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * When no view existed, this returns one whose load has only just started. Its parent is
     * cleared first so the caller can attach it.
     */
    public static AdView getAdView(Context context) {
        AdView adView = null;
        try {
            adView = ((MyApplication) context.getApplicationContext()).getAdView(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return adView;
    }

    public static void destroyAd(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).destroyAd(context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


}

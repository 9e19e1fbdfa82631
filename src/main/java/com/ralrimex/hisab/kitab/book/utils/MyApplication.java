/*
 * Holds one banner AdView for the whole app, reached through AdHelper. loadAd creates the view and
 * starts its request, and a listener keeps adLoaded in step with the result. getAdView detaches
 * the view from any earlier parent so a screen can attach it, and destroyAd tears it down.
 * resumeAd and pauseAd act on the view only after it has loaded. onCreate also stores a user agent
 * string built from the system value and this package's version.
 */
package com.ralrimex.hisab.kitab.book.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyApplication extends android.support.multidex.MultiDexApplication {

    /**
     * One instance, shared by every screen that takes it through getAdView.
     */
    public AdView adView;
    private String logTag = getClass().getSimpleName();
    /**
     * True only between onAdLoaded and the next loadAd, load failure or destroyAd.
     */
    public boolean adLoaded = false;

    public void loadAd(final Context context) {
        try {
            // Cleared first so isAdLoaded reports false until this new view loads.
            adLoaded = false;
            adView = new AdView(context);
            // The unit ID comes from stored preferences under AdConfig.bannerIdKey, or else
            // AdConfig.defaultBannerId.
            adView.setAdUnitId(AppUtils.getStringPref(context, AdConfig.bannerIdKey, AdConfig.defaultBannerId));
            adView.setAdSize(AdSize.BANNER);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    try {
                        adLoaded = false;
                        try {
                            // After this the field still holds the destroyed instance, so
                            // hasAdView stays true. Only destroyAd sets it to null.
                            if (adView != null) {
                                adView.destroy();
                            }
                            AppUtils.putBooleanPref(context, "reload_ad_view", true);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public boolean hasAdView() {
        return adView != null;
    }

    public AdView getAdView(Context context) {
        if (adView != null) {
            AppLogger.logInfo(logTag, "getAdView:!null");
            try {
                // addView throws IllegalStateException for a view that already has a parent, so
                // detaching it lets the caller reuse it in a new layout.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {
            AppLogger.logInfo(logTag, "getAdView:null");
            // The new view is returned at once, before its request completes, so adLoaded is still
            // false.
            loadAd(context);
        }
        return adView;
    }

    /**
     * True when loaded or when adView.isLoading() returns true, and false when there is no adView.
     */
    public boolean isAdLoading() {
        boolean status = true;

        if (adView != null && adLoaded) {
            AppLogger.logInfo(logTag, "isAdloading:true");
        } else if (adView != null && adView.isLoading()) {
            AppLogger.logInfo(logTag, "isAdloading:true");
        } else {
            AppLogger.logInfo(logTag, "isAdloading:false");
            status = false;
        }
        return status;
    }

    /**
     * Detaches the view before adView.destroy(). Clearing the field makes hasAdView false and makes the
     * next getAdView build a new one.
     */
    public void destroyAd(Context context) {
        try {
            AppLogger.logInfo(logTag, "call:addDestory");
            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                adView.destroy();
            }
            // This runs even when adView was already null, so the flag resets either way.
            adView = null;
            adLoaded = false;
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void resumeAd() {
        // Calls made before the load completes are ignored.
        if (adView != null && adLoaded) {
            adView.resume();
        }
    }

    public void pauseAd() {
        if (adView != null && adLoaded) {
            adView.pause();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        android.support.multidex.MultiDex.install(this);
        AppUtils.initialize(true, getApplicationContext());

        try {
            String userAgent = "";
            // Appends (versionCode;versionName) to the http.agent system property and stores the
            // result under User_Agent. For example, code 12 and name 1.4 give the suffix (12;1.4).
            userAgent = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")" + "";
            userAgent = System.getProperty("http.agent") + userAgent;
            AppUtils.putStringPref(getApplicationContext(), "User_Agent", userAgent);
            AppLogger.logInfo("onCreate", "http.agent:" + AppUtils.getStringPref(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logException(e);
        }
    }
}

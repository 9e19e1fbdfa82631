/*
 * Manages banner and interstitial ads from Google Mobile Ads and Facebook Audience Network for the
 * activities that extend it. Banners start in initBannerAd, which posts reloadAdRunnable;
 * refreshAd then either loads a network banner through loadBannerAd or polls for AdHelper's shared
 * ad view and, once it is ready, runs rotateAdRunnable to toggle the container. Interstitials live
 * in two static fields shared by every instance: showRandomInterstitial preloads one on each
 * resume, and showInterstitialOrProceed either shows one or runs the caller's AdCallback at once,
 * depending on preferences and counters. The listeners fall back to the other network when a ratio
 * preference is exactly 100, and hideAds and onDestroy clear the handler's pending runnables.
 */
package com.ralrimex.hisab.kitab.book;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.ralrimex.hisab.kitab.book.utils.AdConfig;
import com.ralrimex.hisab.kitab.book.utils.AdHelper;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.util.ArrayList;

/**
 * Subclasses pass the id of their banner container to initBannerAd; the banner load methods look
 * up R.id.adLayout themselves when no container has been set yet.
 */
public class BaseAdActivity extends AppCompatActivity {
    /**
     * Uses the runtime class, so log lines from a subclass carry the subclass's name rather than
     * this base class's.
     */
    public String logTag = getClass().getName();

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, and activities are
     * created on the main thread, so every runnable posted here runs on the UI thread and may
     * touch views.
     */
    public Handler handler = new Handler();
    /**
     * Static, so one Google interstitial is shared by all instances and outlives the activity that
     * loaded it; an ad preloaded on one screen can be shown from the next.
     */
    static InterstitialAd googleInterstitial;
    /**
     * Static for the same reason as googleInterstitial; onDestroy of any instance destroys this
     * shared object.
     */
    static com.facebook.ads.InterstitialAd facebookInterstitial;
    public static ArrayList<String> pendingAdTags = new ArrayList<>();
    public static ArrayList<String> shownAdTags = new ArrayList<>();
    private boolean adPending = false;
    private boolean adAlreadyShown = false;
    private ProgressDialog progressDialog;
    /**
     * Container for whichever banner view is current. It stays null when findViewById finds
     * nothing, so its uses are wrapped in null checks or try blocks.
     */
    protected LinearLayout bannerLayout;
    private com.google.android.gms.ads.AdView googleBannerView;
    private AdView facebookBannerView;
    boolean adVisible = false;
    /**
     * Copied from the isRetry argument of the latest banner load. The failure listeners read and
     * clear it, so a retried load falls back to the other network at most once, and the fallback
     * load passes false so a second failure does not bounce back again.
     */
    private boolean retryingAd = false;

    /**
     * Listener for the network banner. onAdFailedToLoad clears adLoaded, destroys the view and may
     * fall back to Facebook. onAdLoaded sets adLoaded.
     */
    private com.google.android.gms.ads.AdListener googleBannerListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;

                if (googleBannerView != null) {
                    // Destroying and nulling the view makes loadBannerAd's googleBannerView ==
                    // null test true, so the next refresh builds a fresh view instead of keeping
                    // the failed one.
                    googleBannerView.destroy();
                    googleBannerView = null;
                }

                AppLogger.logInfo("LocalBaseActivity", "isRetry:|| " + retryingAd);
                if (retryingAd) {
                    retryingAd = false;

                    // Fall back to the Facebook banner when Google fails
                    if (AppUtils.getIntPref(getFragmentActivity(), "google_ad_ratio", 0) == 100) {
                        loadFacebookBannerAd(false);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            try {
                // Setting this lets rotateAd run its cycle and, while googleBannerView exists,
                // stops loadBannerAd from loading another banner.
                adLoaded = true;
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Facebook banner listener. onError clears adLoaded, releases the view and may fall back to
     * Google.
     */
    AdListener facebookBannerListener = new AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {

            try {
                // Shares adLoaded with the Google listener and the AdHelper path, so the flag
                // reflects whichever banner loaded last.
                adLoaded = true;
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                // Cleared on failure so rotateAd does not start a hide-and-show cycle for a banner
                // that never arrived.
                adLoaded = false;

                if (facebookBannerView != null) {
                    facebookBannerView.destroy();
                    facebookBannerView = null;
                }

                if (retryingAd) {
                    retryingAd = false;

                    // Fall back to the Google banner when Facebook fails
                    if (AppUtils.getIntPref(getFragmentActivity(), "facebook_ad_ratio", 0) == 100) {
                        loadGoogleBannerAd(false);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * Posted by initBannerAd 1500 ms after setup. The ad setting is checked again when it runs, so
     * a change during the delay is honored.
     */
    protected Runnable reloadAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isAdEnabled(getFragmentActivity())) {
                refreshAd();
            }
        }
    };

    /**
     * Posted by refreshAd while the shared ad view is not ready; refreshAd itself checks
     * isAdEnabled first, so no check is repeated here.
     */
    protected Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };

    /**
     * One flag for both banner networks and the AdHelper view, reset by each banner load and by
     * hideAds.
     */
    protected boolean adLoaded = false;
    /**
     * Phase of the rotation cycle: when false the next run of rotateAdRunnable hides the banner,
     * when true it shows it.
     */
    protected boolean bannerShown = true;
    /**
     * Filled from the "rotate_data" preference through setRotateEnabled; when true the rotation
     * never hides the banner.
     */
    protected boolean forceBannerVisible = false;
    /**
     * Set just before the Facebook interstitial is shown from the Google failure path, and cleared
     * when that ad is displayed.
     */
    private boolean facebookAdShowing = false;
    /**
     * Set when the Facebook interstitial fails while a Google one is loaded, and cleared when the
     * Google ad opens.
     */
    private boolean googleAdPending = false;


    /**
     * Hides the banner for 3 seconds and then shows it again. Trace from rotateAd, which sets
     * bannerShown to false: the first run hides the layout, sets bannerShown to true and reposts
     * itself for 3000 ms; the second run makes the layout visible, sets bannerShown back to false
     * and posts nothing. From refreshAd, where bannerShown starts true, a single run just makes
     * the layout visible.
     */
    protected Runnable rotateAdRunnable = new Runnable() {
        @Override
        public void run() {

            // With forced visibility the layout is only ever made visible, and bannerShown is
            // reset so a later unforced run starts by hiding.
            if (forceBannerVisible) {
                bannerShown = false;

                if (bannerLayout != null) {
                    if (bannerLayout.getVisibility() == View.GONE) {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!bannerShown) {
                    bannerShown = true;

                    if (bannerLayout != null) {
                        if (bannerLayout.getVisibility() == View.VISIBLE) {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    }

                    // Schedules the second half of the cycle, which brings the banner back.
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    bannerShown = false;

                    if (bannerLayout != null) {
                        if (bannerLayout.getVisibility() == View.GONE) {
                            bannerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Only hands a new InterstitialAdListener to facebookInterstitial. Nothing in this method
     * calls show(). callback may be null; loadFacebookInterstitial passes null. Only
     * onInterstitialDismissed calls it.
     */
    private void showFacebookInterstitialAd(Activity activity, AdCallback callback) {

        if (facebookInterstitial != null) {
            // setAdListener replaces any earlier listener, so the activity and callback of the
            // most recent call are the ones used when the ad is dismissed.
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    AppLogger.logInfo(logTag, "ProcessDir fb");
                }

                // When the Google interstitial is loaded, this only records googleAdPending.
                // Otherwise Google is loaded only when facebook_ad_ratio is exactly 100.
                @Override
                public void onError(Ad ad, AdError adError) {
                    AppLogger.logInfo(logTag, "FacebookInterstial processdir onError: ");

                    if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                        googleAdPending = true;
                        AppLogger.logInfo(logTag, "onError: ----Facebook error show google GoogleInt show: ");
                    } else if (AppUtils.getIntPref(getFragmentActivity(), "facebook_ad_ratio", 0) == 100) {
                        loadGoogleInterstitial();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Closes the wait dialog opened by showFacebookProgressAd once the ad covers
                    // the screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (facebookAdShowing) {
                        facebookAdShowing = false;
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // activity is null when this listener was installed by
                    // loadFacebookInterstitial.
                    AppUtils.onAdClosed(activity);
                    if (callback != null) {
                        callback.onAdFinished();
                    }
                }
            });
        }
    }

    /**
     * Resets adLoaded before loading, so rotateAd and loadBannerAd treat the banner as not ready
     * until googleBannerListener reports a result.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        AppLogger.logInfo(logTag, "LocalBaseActivity :: 789");

        AppLogger.logInfo(logTag, "loadGoogleBannerAdd Call|||"+AppUtils.getAdUnitId(getFragmentActivity(), AdConfig.bannerIdKey, AdConfig.defaultBannerId));

        adLoaded = false;
        retryingAd = isRetry;

        if (bannerLayout == null) {
            // Falls back to R.id.adLayout when initBannerAd has not set a container.
            bannerLayout = findViewById(R.id.adLayout);

            try {
                // Software rendering on API 21 and Nexus devices
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                // The model name is lower-cased so that any capitalization of "nexus" matches.
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");

                if (isLollipop || isNexus) {
                    bannerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        // A new view is made on every call; the previous one is destroyed first. removeAllViews
        // below keeps only the newest one in the layout.
        if (googleBannerView != null) {
            googleBannerView.destroy();
        }
        googleBannerView = new com.google.android.gms.ads.AdView(getFragmentActivity());
        // The unit id comes from AppUtils.getAdUnitId with a configured key and a built-in
        // default.
        googleBannerView.setAdUnitId(AppUtils.getAdUnitId(getFragmentActivity(), AdConfig.bannerIdKey, AdConfig.defaultBannerId));
        googleBannerView.setAdSize(AdSize.BANNER);
        googleBannerView.setAdListener(googleBannerListener);

        AppLogger.logInfo(logTag, "loadGoogleBannerAdd:--------- ");
        AdRequest adRequest = new AdRequest.Builder().build();
        // loadAd is asynchronous: the view is added to the layout below before any result, and
        // googleBannerListener later decides adLoaded.
        googleBannerView.loadAd(adRequest);

        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            bannerLayout.addView(googleBannerView);

            // Undoes a GONE left by refreshAd or hideAds, so the container is shown even before
            // the ad arrives.
            if (bannerLayout.getVisibility() == View.GONE) {
                AppLogger.logInfo(logTag, "LocalBaseActivity :: 000");
                bannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * callback may be null; loadGoogleInterstitial passes null. Only onAdClosed calls it.
     */
    private void showGoogleInterstitial(Activity activity, AdCallback callback) {
        if (googleInterstitial != null) {
            AppLogger.logInfo(logTag, "HandleGoogleInters: ----" + googleInterstitial.isLoaded());
            // Replaces any earlier listener, so only the latest activity and callback are kept; a
            // listener from loadGoogleInterstitial has neither.
            googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (googleAdPending) {
                        googleAdPending = false;
                    }
                }

                // First shows the Google ad if it is loaded. Otherwise it uses a loaded Facebook
                // ad. As a last resort it loads Facebook, only when google_ad_ratio is exactly
                // 100.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AppLogger.logInfo(logTag, "onAdFailedToLoad: googleInterstial ");
                    // googleInterstitial is read from the static field when this runs, which may
                    // by then hold a newer instance than the one that failed, so its load state is
                    // checked again before showing.
                    if (googleInterstitial.isLoaded()) {
                        googleInterstitial.show();
                    } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                        // Set before show() so the Facebook listener's onInterstitialDisplayed
                        // finds it set and clears it.
                        facebookAdShowing = true;
                        facebookInterstitial.show();
                    } else if (AppUtils.getIntPref(getFragmentActivity(), "google_ad_ratio", 0) == 100) {
                        loadFacebookInterstitial();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AppLogger.logInfo(logTag, "process ******* onAdClosed");
                    // Runs whether or not a callback was attached, so bookkeeping in
                    // AppUtils.onAdClosed happens for preloaded ads too.
                    AppUtils.onAdClosed(activity);
                    if (callback != null) {
                        callback.onAdFinished();
                    }
                }
            });
        }
    }

    /**
     * Must be given a non-null callback, which is called directly on every path that shows
     * nothing. On the Google path, callback is handed to showGoogleInterstitial and runs from its
     * onAdClosed; on the Facebook path, to showFacebookInterstitialAd and its
     * onInterstitialDismissed. Any
     * exception is logged and swallowed, so a throw here means the callback may never run.
     */
    public void showInterstitialOrProceed(Activity activity, AdCallback callback) {
        try {


            // Ads switched off or removed: the caller continues at once, with a fade transition.
            if (!AppUtils.isAdEnabled(getFragmentActivity()) || AppUtils.isAdRemoved(activity)) {
                callback.onAdFinished();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                AppLogger.logInfo(logTag, "ProcessDir");

                boolean isAdLoaded = false;

                // Neither network has created an interstitial yet, which showRandomInterstitial
                // normally does on resume, so there is nothing that could be shown.
                if (googleInterstitial == null && facebookInterstitial == null) {
                    callback.onAdFinished();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    adPending = true;

                    // The caller's callback is attached before anything is shown, so it runs when
                    // the ad closes. The Google path relies on this step, and the Facebook
                    // branches further down attach theirs again just before showing.
                    if (googleInterstitial != null) {
                        if (googleInterstitial != null) {
                            AppLogger.logInfo(logTag, "processDirectAd: googleInterstial is not null....");
                            showGoogleInterstitial(activity,  callback);
                        } else {
                            AppLogger.logInfo(logTag, "processDirectAd: googleInterstial is null....");
                            loadGoogleInterstitial();
                        }
                    } else if (facebookInterstitial != null) {
                        AppLogger.logInfo(logTag, "processDirectAd: FaceboookInterstial is not null....");
                        showFacebookInterstitialAd(activity, callback);
                    } else {
                        AppLogger.logInfo(logTag, "processDirectAd: FaceboookInterstial is null....");
                        loadFacebookInterstitial();
                    }

                    // When SKIP_INTERSTITIAL_KEY is true the caller continues without an ad.
                    if (!AppUtils.getBooleanPref(activity, AdConfig.SKIP_INTERSTITIAL_KEY, false)) {
                        boolean facebookAdAvailable = false;
                        boolean googleAdAvailable = false;

                        if (googleInterstitial != null) {
                            googleAdAvailable = googleInterstitial.isLoaded();
                        }
                        if (facebookInterstitial != null) {
                            facebookAdAvailable = facebookInterstitial.isAdLoaded();
                        }

                        boolean isShowGoogle = false;

                        // Google is preferred when both are loaded
                        if (googleAdAvailable) {
                            isAdLoaded = true;
                            isShowGoogle = true;
                        } else if (facebookAdAvailable) {
                            isAdLoaded = true;
                            isShowGoogle = false;
                        }

                        AppLogger.logInfo(logTag, "*******************************************************");
                        AppLogger.logInfo(logTag, "*** isAdLoaded : " + isAdLoaded);
                        AppLogger.logInfo(logTag, "*** isGoogleAdLoaded : " + googleAdAvailable);
                        AppLogger.logInfo(logTag, "*** isFacebookAdLoaded : " + facebookAdAvailable);
                        AppLogger.logInfo(logTag, "*** isShowGoogle: " + isShowGoogle);
                        AppLogger.logInfo(logTag, "*******************************************************");

                        if (isAdLoaded) {

                            AppLogger.logInfo("LocalBaseActivity", "counter: " + AppUtils.getIntPref(activity, "ad_counter_progress", 0));
                            AppLogger.logInfo("LocalBaseActivity", "PROGRESS_AD_COUNT: " + AppUtils.getIntPref(activity, "progress_ad_count", 1));

                            // An ad is shown when the stored "ad_counter_progress" (default 0) has
                            // reached "progress_ad_count" (default 1). With count 3 and counter 2,
                            // 3 <= 2 fails and the caller continues; at counter 3 the ad shows.
                            // With neither preference stored, 1 <= 0 fails, so no ad is shown.
                            if (AppUtils.getIntPref(activity, "progress_ad_count", 1) <= AppUtils.getIntPref(activity, "ad_counter_progress", 0)) {

                                // "show_progress" chooses between a wait dialog followed by a
                                // delayed show and an immediate show.
                                if (AppUtils.getBooleanPref(activity, "show_progress", false)) {
                                    // Also stores the dialog in progressDialog, which the
                                    // progress-ad methods call show() on and the ad listeners
                                    // dismiss.
                                    progressDialog = createProgressDialog();

                                    if (isShowGoogle) {
                                        if (googleAdAvailable) {


                                            // The callback was attached earlier in this method, so
                                            // it runs from onAdClosed when this ad is dismissed.
                                            showGoogleProgressAd();
                                        }
                                    } else {
                                        if (facebookAdAvailable) {
                                            // Attaches the caller's callback to the Facebook ad
                                            // before the delayed show.
                                            showFacebookInterstitialAd(activity, callback);

                                            showFacebookProgressAd();
                                        }
                                    }
                                } else {
                                    if (isShowGoogle) {
                                        if (googleAdAvailable) {
                                            AppLogger.logInfo(logTag, "isGoogleAdLoaded");

                                            // The listener with the caller's callback is already
                                            // attached, so closing this ad continues the caller's
                                            // flow.
                                            googleInterstitial.show();

                                        }
                                    } else {
                                        if (facebookAdAvailable) {
                                            showFacebookInterstitialAd(activity, callback);

                                            facebookInterstitial.show();
                                        }
                                    }
                                }
                            } else {
                                // Counter threshold not reached: continue without an ad.
                                callback.onAdFinished();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        } else {
                            // Both instances exist but neither has finished loading, so nothing
                            // can be shown now.
                            callback.onAdFinished();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }

                    } else {
                        callback.onAdFinished();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Retried loads from loadBannerAd use the 50-high Facebook banner; the fallback from a Google
     * failure passes false and gets the 90-high one.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        try {
            AppLogger.logInfo(logTag, "loadFacebookBannerAdd Call ||");

            adLoaded = false;
            // Recorded so facebookBannerListener can fall back to Google once if this retried load
            // fails.
            retryingAd = isRetry;

            if (bannerLayout == null) {
                bannerLayout = findViewById(R.id.adLayout);

                try {
                    boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                    boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");

                    if (isLollipop || isNexus) {
                        bannerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            AppLogger.logInfo("LocalBaseActivity", "isRetry:|| " + isRetry);

            if (facebookBannerView != null) {
                facebookBannerView.destroy();
            }
            if (isRetry) {
                facebookBannerView = new AdView(getFragmentActivity(), AppUtils.getAdUnitId(getFragmentActivity(), AdConfig.fbBannerIdKey, AdConfig.fbAdUnitId), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            } else {
                facebookBannerView = new AdView(getFragmentActivity(), AppUtils.getAdUnitId(getFragmentActivity(), AdConfig.fbBannerIdKey, AdConfig.fbAdUnitId), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            }
            facebookBannerView.setAdListener(facebookBannerListener);
            // Asynchronous like the Google load; the view goes into the layout before
            // facebookBannerListener reports.
            facebookBannerView.loadAd();

            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
                bannerLayout.addView(facebookBannerView);

                if (bannerLayout.getVisibility() == View.GONE) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reads "rotate_data" into forceBannerVisible, binds the container by the given id when none
     * is set, then either schedules a banner load or hides ads. Banners require isAdActive, not
     * isAdDisabled, not isAdRemoved and isAdEnabled; if any of these fails, hideAds runs.
     */
    public void initBannerAd(int bannerAdLayoutId) {
        AppLogger.logInfo(logTag, "LocalBaseActivity :: 456");

        setRotateEnabled(AppUtils.getBooleanPref(getFragmentActivity(), "rotate_data", false));

        if (bannerLayout == null) {
            bannerLayout = this.findViewById(bannerAdLayoutId);

            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");

                if (isLollipop || isNexus) {
                    bannerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        try {
            if (AppUtils.isAdActive(getFragmentActivity())) {
                if (!AppUtils.isAdDisabled(getFragmentActivity()) && !AppUtils.isAdRemoved(getFragmentActivity())) {
                    if (!AppUtils.isAdEnabled(getFragmentActivity())) {
                        hideAds();
                    } else {
                        // Removing first keeps at most one pending reload when this runs again, as
                        // it does from onResume.
                        handler.removeCallbacks(reloadAdRunnable);
                        handler.postDelayed(reloadAdRunnable, 1500);
                    }
                } else {
                    hideAds();
                }
            } else {
                hideAds();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    protected void setRotateEnabled(boolean isEnabled) {
        this.forceBannerVisible = isEnabled;
    }

    /**
     * Returns this; AppCompatActivity is a FragmentActivity, and every AppUtils and AdHelper call
     * here takes its context from this method.
     */
    public android.support.v4.app.FragmentActivity getFragmentActivity() {
        return this;
    }

    /**
     * With "reload_ad_view" set, a network banner is loaded only when no Google view exists or
     * adLoaded is false, picked by getRandomAd: 2 loads Facebook, while 1 or any other value loads
     * Google. Both pass isRetry true so one failure can fall back to the other network. Without
     * the preference, AdHelper's shared view is placed in the container.
     */
    protected void loadBannerAd() {
        AppLogger.logInfo(logTag, "LocalBaseActivity :: 111");

        AppLogger.logInfo(logTag, "loadBannerAd ||");

        if (AppUtils.isAdEnabled(getFragmentActivity())) {
            if (bannerLayout != null) {
                try {
                    boolean isReloadAd = AppUtils.getBooleanPref(getFragmentActivity(), "reload_ad_view", false);

                    if (isReloadAd) {
                        if (googleBannerView == null || !adLoaded) {
                            AppLogger.logInfo(logTag, "loadBannerAd  IN ||");
                            int randomAd = AppUtils.getRandomAd(getApplicationContext());

                            AppLogger.logInfo(logTag, "*** getRandomAd **" + randomAd);

                            if (randomAd == 1) {
                                loadGoogleBannerAd(true);
                            } else {
                                if (randomAd == 2) {
                                    loadFacebookBannerAd(true);

                                } else {
                                    loadGoogleBannerAd(true);
                                }
                            }
                        }
                    } else {
                        AppLogger.logInfo(logTag, "loadGoogleBannerAdd AddUtils.getAdView Call");
                        // Clears whatever banner was there so the container holds only the shared
                        // view.
                        bannerLayout.removeAllViews();

                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerLayout.addView(AdHelper.getAdView(getFragmentActivity()));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Counts this exit toward the interstitial threshold and restarts the banner rotation
        // before the activity finishes.
        recordAdCounter();
        rotateAd();
        getFragmentActivity().finish();

    }

    /**
     * Runnables, the delayed progress ad among them, are removed first so none runs against a
     * destroyed activity, and a showing progress dialog is dismissed.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(reloadAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            handler.removeCallbacksAndMessages(null);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppLogger.logInfo(logTag, "Desttoy");
            if (googleBannerView != null) {
                googleBannerView.destroy();
                googleBannerView = null;
            }

            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // The shared view is paused only when it exists and has loaded.
            if (AdHelper.hasAdView(getFragmentActivity()) && AdHelper.isAdLoaded(getFragmentActivity())) {
                AdHelper.pauseAd(getFragmentActivity());
            }

            if (googleBannerView != null) {
                googleBannerView.pause();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logInfo(logTag, "LocalBaseActivity :: 123");

        // Runs on every resume; the load methods return early when an instance is already loaded,
        // so this keeps an interstitial ready without reloading one.
        showRandomInterstitial();
        AppLogger.logInfo(logTag, "0");

        try {
            if (AdHelper.hasAdView(getFragmentActivity()) && AdHelper.isAdLoaded(getFragmentActivity())) {
                AdHelper.showAd(getFragmentActivity());
                AppLogger.logInfo(logTag, "1");

                // Reschedules the banner load now that the shared view is back on screen.
                initBannerAd(R.id.adLayout);
            }

            if (googleBannerView != null) {
                AppLogger.logInfo(logTag, "2");

                googleBannerView.resume();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * While the shared view is not ready, the container is hidden, AdHelper is asked to load, and
     * this method runs again 1500 ms later through loadAdRunnable. Once it is ready, loadBannerAd
     * places it and rotateAdRunnable runs 3000 ms later; since bannerShown starts true, that run
     * just makes the container visible.
     */
    protected void refreshAd() {
        if (AppUtils.isAdEnabled(getFragmentActivity())) {
            // Clears any pending poll so repeated calls keep one poller at most.
            handler.removeCallbacks(loadAdRunnable);

            boolean reloadAdView = AppUtils.getBooleanPref(getFragmentActivity(), "reload_ad_view", false);

            if (reloadAdView) {
                loadBannerAd();
            } else {
                boolean isAdFound = AdHelper.isAdLoaded(getFragmentActivity());

                if (isAdFound) {
                    loadBannerAd();
                    adLoaded = true;

                    handler.removeCallbacks(rotateAdRunnable);
                    handler.postDelayed(rotateAdRunnable, 3000);
                } else {
                    adLoaded = false;

                    if (bannerLayout != null) {
                        if (bannerLayout.getVisibility() == View.VISIBLE) {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    }

                    AdHelper.loadAd(getFragmentActivity());

                    // Retry until the shared ad view is ready
                    handler.postDelayed(loadAdRunnable, 1500);
                }
            }
        }
    }

    /**
     * Acts only when a banner has loaded. The rotate counter is incremented, and when
     * AppUtils.canShowRotateAd allows it, the cycle restarts.
     */
    public void rotateAd() {
        try {
            AppLogger.logInfo(logTag, "rotateAd Call");
            if (bannerLayout != null && adLoaded) {
                AppLogger.logInfo(logTag, "rotateAd Call with add loaded");
                AppUtils.incrementRotateCounter(getFragmentActivity());

                if (AppUtils.canShowRotateAd(getFragmentActivity())) {
                    setRotateEnabled(AppUtils.getBooleanPref(getFragmentActivity(), "rotate_data", false));

                    AppLogger.logInfo(logTag, "canShowRotateAd Now");
                    // Starting with bannerShown false makes the first run hide the banner and the
                    // second, 3 seconds later, show it again, unless forceBannerVisible is set.
                    bannerShown = false;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.post(rotateAdRunnable);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void hideAds() {
        try {
            // The runnables are cancelled first; a pending reload or rotation could otherwise make
            // the container visible again after this hides it.
            handler.removeCallbacks(reloadAdRunnable);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);

            if (bannerLayout != null) {
                bannerLayout.removeAllViews();

                if (bannerLayout.getVisibility() == View.VISIBLE) {
                    bannerLayout.setVisibility(View.GONE);
                }
            }

            try {
                if (AdHelper.hasAdView(getFragmentActivity())) {
                    if (AdHelper.isAdLoaded(getFragmentActivity())) {
                        AdHelper.destroyAd(getFragmentActivity());
                    }
                }

                // Cleared so rotateAd does nothing until a new banner loads.
                adLoaded = false;

                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * progressDialog must already be created; if it is null, the exception is logged and no ad
     * shows. The dialog is dismissed by onAdOpened in showGoogleInterstitial. If the ad
     * still isn't ready after PROGRESS_DELAY ms (default 1000), a new load starts instead.
     */
    public void showGoogleProgressAd() {
        try {

            if (googleInterstitial != null) {
                progressDialog.show();


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (googleInterstitial != null && googleInterstitial.isLoaded()) {

                            googleInterstitial.show();
                        } else {

                            loadGoogleInterstitial();
                        }
                    }
                }, AppUtils.getIntPref(getFragmentActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Facebook twin of showGoogleProgressAd: progressDialog must already exist, or the exception
     * is logged and nothing shows. The dialog is dismissed by onInterstitialDisplayed, and if the
     * ad is not ready after PROGRESS_DELAY ms (default 1000), a new load starts instead.
     */
    public void showFacebookProgressAd() {
        try {
            if (facebookInterstitial != null) {
                progressDialog.show();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {

                            facebookInterstitial.show();
                        } else {
                            loadFacebookInterstitial();
                        }
                    }
                }, AppUtils.getIntPref(getFragmentActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Preloads one interstitial, picked by getRandomAd: 2 loads Facebook, while 1 or any other
     * value loads Google.
     */
    public void showRandomInterstitial() {


        int randomAd = AppUtils.getRandomAd(getApplicationContext());

        AppLogger.logInfo(logTag, "*** getRandomAd **" + randomAd);

        if (randomAd == 1) {
            loadGoogleInterstitial();
        } else {
            if (randomAd == 2) {
                loadFacebookInterstitial();
            } else {
                loadGoogleInterstitial();
            }
        }
    }

    /**
     * Uses the same checks as initBannerAd, so the counters that decide when an interstitial shows
     * advance only while ads are active, not disabled, not removed and enabled; they are then
     * saved through AppUtils.
     */
    public void recordAdCounter() {

        try {
            if (AppUtils.isAdActive(getFragmentActivity())) {
                if (!AppUtils.isAdDisabled(getFragmentActivity()) && !AppUtils.isAdRemoved(getFragmentActivity())) {
                    if (AppUtils.isAdEnabled(getFragmentActivity())) {
                        AppUtils.incrementAdCounter(getFragmentActivity());
                        AppUtils.incrementProgressCounter(getFragmentActivity());
                        AppUtils.saveAdCounters(getFragmentActivity());
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * An existing interstitial that is loaded is kept. Otherwise the shared static field is
     * replaced.
     */
    public void loadGoogleInterstitial() {
        try {

            if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                AppLogger.logInfo(logTag, "LoadGoogleInterstital: loaded ");

                return;
            } else {
                AppLogger.logInfo(logTag, "LoadGoogleInterstital: not loaded ");
            }

            // A new instance replaces the shared one, so every activity sees the reload.
            googleInterstitial = new InterstitialAd(this);
            googleInterstitial.setAdUnitId(AppUtils.getAdUnitId(getFragmentActivity(), AdConfig.interstitialIdKey, AdConfig.defaultInterstitialId));
            AdRequest adRequest = new AdRequest.Builder().build();
            googleInterstitial.loadAd(adRequest);

            // Attaches a listener with no activity or callback, so the failure fallback in
            // onAdFailedToLoad also covers preloads; showInterstitialOrProceed later replaces it
            // with one that carries the caller's callback.
            showGoogleInterstitial(getFragmentActivity(), null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Facebook counterpart of loadGoogleInterstitial. The shared instance is kept when it is loaded.
     */
    public void loadFacebookInterstitial() {
        try {

            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                AppLogger.logInfo(logTag, "LoadAdFbInterstitial: loaded ");
                return;
            } else {
                AppLogger.logInfo(logTag, "LoadAdFbInterstitial: not loaded ");
            }

            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, AppUtils.getAdUnitId(getFragmentActivity(), AdConfig.fbInterstitialIdKey, AdConfig.fbAdUnitId));
            facebookInterstitial.loadAd();
            // Attaches a listener without activity or callback, so the Facebook onError fallback
            // to Google also applies while preloading.
            showFacebookInterstitialAd(null, null);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Any dialog still showing is dismissed before the field is replaced, so the one it pointed to
     * is not left on screen. With "rotate_data" set, the dialog cannot be cancelled by the user
     * and closes only when the ad listeners dismiss it.
     */
    public ProgressDialog createProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getFragmentActivity()));
        progressDialog.setMessage("Please wait...");
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);

        boolean isRotate = AppUtils.getBooleanPref(getFragmentActivity(), "rotate_data", false);

        if (isRotate) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }

        return progressDialog;
    }

    /**
     * Called when the caller may continue, either right away or after an interstitial closes.
     */
    public interface AdCallback {
        public void onAdFinished();
    }
}

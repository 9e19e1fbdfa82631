/*
 * Runs the home screen of a ledger app. It holds four ledger entry points that need contacts and
 * storage permission, plus share, rate, policy and a promo area for other apps. onCreate binds the
 * views, fills the promo area through loadMoreApps and seeds first-run preference defaults. It
 * then posts fetchDataTask and rateUsCheckTask on the inherited handler. fetchUpdateData posts to
 * a remote endpoint, and UpdateResponseHandler writes the returned ad and behaviour settings into
 * preferences, then calls loadMoreApps again so the promo area follows the new config. Preferences
 * are the shared state between runs: keys such as updateappdata, LAST_META_DATE, app_open_count
 * and FLIP_ADS_DELAY are written here and read back by the runnables and by later launches.
 */
package com.ralrimex.hisab.kitab.book;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.ralrimex.hisab.kitab.book.crash.CrashHandler;
import com.ralrimex.hisab.kitab.book.model.AdItem;
import com.ralrimex.hisab.kitab.book.model.AppUpdateResponse;
import com.ralrimex.hisab.kitab.book.flipViewAds.AdsFlipAdapter;
import com.ralrimex.hisab.kitab.book.flipViewAds.EdgeEffectType;
import com.ralrimex.hisab.kitab.book.flipViewAds.FlipView;
import com.ralrimex.hisab.kitab.book.network.RequestHelper;
import com.ralrimex.hisab.kitab.book.utils.AdConfig;
import com.ralrimex.hisab.kitab.book.utils.AdCooldown;
import com.ralrimex.hisab.kitab.book.utils.AdHelper;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unqualified handler, logTag, getFragmentActivity, recordAdCounter, rotateAd,
 * showInterstitialOrProceed and AdCallback used below are not declared in this class, so they are
 * inherited.
 */
public class DashActivity extends BaseAdActivity {
    LinearLayout letsStartLayout, khatabooksLayout, reportsLayout, shareLayout, rateUsLayout, remindersLayout;
    TextView policyText;
    /**
     * Kept in a field so its buttons can be recoloured once show has built them.
     */
    private AlertDialog updateDialog;
    Dialog rateUsDialog;
    /**
     * Set by initAds and handed to every AdsFlipAdapter that loadMoreApps builds, so initAds must
     * run first.
     */
    public ImageLoader adController;

    /**
     * Refilled from the stored config on each loadMoreApps call, then dealt into the three group
     * lists.
     */
    public ArrayList<AdItem> adItems = new ArrayList<>();
    /**
     * Exactly one of this layout (fixed or placeholder entries) and adsLayout (the three flip
     * views) is made visible by each branch of loadMoreApps.
     */
    private LinearLayout defaultAdsLayout;
    private LinearLayout adsLayout;
    /**
     * Each icon and text pair carries the same package-name tag, so a click on either view opens
     * the same store listing.
     */
    private ImageView moreAppsIcon1;
    private TextView moreAppsText1;
    private ImageView moreAppsIcon2;
    private TextView moreAppsText2;
    private ImageView moreAppsIcon3;
    private TextView moreAppsText3;

    /**
     * Records which of the four permission-gated buttons was pressed: 1 start, 2 add, 3 reports, 4
     * reminders. onRequestPermissionsResult can then replay that action after the user answers.
     * Any value other than 2, 3 or 4 replays action 1.
     */
    int pendingAction = 1;
    /**
     * Posted 2000 ms after onCreate when no fetch has succeeded today. The network is checked
     * again at run time because it may change during the delay.
     */
    Runnable fetchDataTask = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getFragmentActivity()))
                fetchUpdateData();
        }
    };
    /**
     * An app_open_count of -1 marks that the user chose to rate, and it stops the prompt for good.
     * Otherwise the dialog appears once the count reaches rate_us_count. For example, with the
     * first-run value 5, the count becomes 5 on the fifth launch and the dialog shows;
     * showRateUsDialog then resets the count to 0. A stored rate_us_count of 0 lets the check pass
     * on every launch.
     */
    Runnable rateUsCheckTask = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.getIntPref(getFragmentActivity(), "app_open_count", 0) != -1) {
                if (AppUtils.isNetworkAvailable(getFragmentActivity())) {
                    if (AppUtils.getIntPref(getFragmentActivity(), "app_open_count", 0) >= AppUtils.getIntPref(getFragmentActivity(), "rate_us_count", 0)) {
                        showRateUsDialog();
                    }
                }
            }
        }
    };


    /**
     * Shared by all six promo views. Every click counts toward the ad counter and rotates the ad
     * before any early return, including clicks on untagged placeholders or clicks made while
     * offline.
     */
    View.OnClickListener moreAppsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recordAdCounter();
            rotateAd();
            try {
                // Cancelling the pending check keeps the rate-us dialog from popping up over or
                // after the trip to the store.
                handler.removeCallbacks(rateUsCheckTask);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            // The tag holds the package name set in loadMoreApps. Views showing the
            // first-run placeholders have no tag and return here.
            String packageName = (String) v.getTag();

            if (packageName == null || packageName.length() == 0)
                return;

            // The network test comes after the tag test, so untagged placeholders never show the
            // connection toast.
            if (!AppUtils.isNetworkAvailable(getFragmentActivity())) {
                AppUtils.showToast(getFragmentActivity(), getString(R.string.connection_not_available));
                return;
            }

            // All three branches open the tag's package the same way. A view that is not one of
            // the six falls through and does nothing.
            if (v == moreAppsIcon1 || v == moreAppsText1) {
                try {
                    AppUtils.openStoreListing(getFragmentActivity(), packageName);
                } catch (Exception e) {
                    AppLogger.logException(e);

                }
                return;
            }
            if (v == moreAppsIcon2 || v == moreAppsText2) {
                try {
                    AppUtils.openStoreListing(getFragmentActivity(), packageName);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                return;
            }
            if (v == moreAppsIcon3 || v == moreAppsText3) {
                try {
                    AppUtils.openStoreListing(getFragmentActivity(), packageName);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                return;
            }
        }
    };


    List<Integer> adPositions = new ArrayList<>();
    /**
     * Each flip view shows one of the three ad groups and is advanced by its own flipTask.
     */
    private FlipView flipView1;

    private FlipView flipView2;

    private FlipView flipView3;

    /**
     * loadMoreApps replaces these with the repeated copies handed to the adapters, and
     * splitAdsIntoGroups clears whatever list each field holds at that time.
     */
    ArrayList<AdItem> adListFirst = new ArrayList<>();
    ArrayList<AdItem> adListSecond = new ArrayList<>();
    ArrayList<AdItem> adListThird = new ArrayList<>();
    /**
     * Must stay 3 to match the three lists and the three remainder checks in splitAdsIntoGroups.
     */
    int groupSize = 3;

    /**
     * Deals ads round-robin into the three flip groups. For example, 7 items at indexes 0–6 give
     * first 0,3,6, second 1,4 and third 2,5. With fewer than 3 items at least one group is empty,
     * and loadMoreApps then shows the fixed entries. The three ifs cover only remainders
     * 0–2, so raising groupSize without adding lists would drop items.
     */
    private void splitAdsIntoGroups(ArrayList<AdItem> originalList) {

        // Clearing first keeps repeated calls from piling items onto earlier results.
        adListFirst.clear();
        adListSecond.clear();
        adListThird.clear();
        for (int i = 0; i < originalList.size(); i++) {
            if (i % groupSize == 0) {
                adListFirst.add(originalList.get(i));
            }
            if (i % groupSize == 1) {
                adListSecond.add(originalList.get(i));
            }
            if (i % groupSize == 2) {
                adListThird.add(originalList.get(i));
            }
        }
    }

    /**
     * A fresh adapter is built for each view every time loadMoreApps takes the flip branch.
     */
    private AdsFlipAdapter flipAdapter1;
    private AdsFlipAdapter flipAdapter2;
    private AdsFlipAdapter flipAdapter3;

    /**
     * Each run turns one page and reposts itself, so the loop runs until removeCallbacks drops it.
     * The delay is re-read on each run, so a new FLIP_ADS_DELAY takes effect on the next flip. The
     * delay falls back to 5000 ms when the key is unset, and first-run defaults store 8000.
     */
    Runnable flipTask1 = new Runnable() {
        @Override
        public void run() {
            flipView1.flipTo(flipView1.getCurrentPage() + 1);

            handler.postDelayed(flipTask1, AppUtils.getIntPref(getFragmentActivity(), "FLIP_ADS_DELAY", 5000));

        }
    };
    /**
     * Same loop as flipTask1 for the second view; loadMoreApps posts its first run at 5000 ms.
     */
    Runnable flipTask2 = new Runnable() {
        @Override
        public void run() {
            flipView2.flipTo(flipView2.getCurrentPage() + 1);

            handler.postDelayed(flipTask2, AppUtils.getIntPref(getFragmentActivity(), "FLIP_ADS_DELAY", 5000));

        }
    };
    /**
     * Same loop for the third view; loadMoreApps posts its first run at 7000 ms.
     */
    Runnable flipTask3 = new Runnable() {
        @Override
        public void run() {
            flipView3.flipTo(flipView3.getCurrentPage() + 1);

            handler.postDelayed(flipTask3, AppUtils.getIntPref(getFragmentActivity(), "FLIP_ADS_DELAY", 5000));

        }
    };


    /**
     * Returns true only when both permissions are already granted. Otherwise it asks for just the
     * missing ones under request code 1 and returns false, so the caller stops and
     * onRequestPermissionsResult resumes pendingAction. For example, with contacts granted and
     * storage not, the request array holds only WRITE_EXTERNAL_STORAGE.
     */
    private boolean checkPermissions() {
        int contactsResult;
        int storageResult;
        List<String> listPermissionsNeeded = new ArrayList<>();
        contactsResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        storageResult = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        if (contactsResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }


        if (storageResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }


    /**
     * Receives the config response that fetchUpdateData posts. onSuccess turns it into preferences
     * and then refreshes the promo area. onFailure only refreshes the promo area from whatever
     * config was stored before.
     */
    private class UpdateResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            try {

                // The counter reset and today's date are written before parsing. An empty or
                // unparseable body therefore still counts as today's fetch, and onCreate will not
                // schedule another until the formatted date string changes.
                AppUtils.putIntPref(getFragmentActivity(), "notification_generate_count", 0);
                AppUtils.putStringPref(getApplicationContext(), "LAST_META_DATE", AppUtils.formatDate((new Date()).getTime(), "dd-MM-yyyy"));
                // A decoding failure here, like any failure below, lands in the catch at the end
                // and skips every later step.
                String result = new String(responseBody, "UTF-8");
                // An empty body stops here, after the date has already been stored.
                if (result.length() > 0) {

                    AppLogger.logInfo(logTag, "UpdateAppData response:" + result);
                    Type type = new com.google.gson.reflect.TypeToken<AppUpdateResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    AppUpdateResponse dataResponse = gson.fromJson(result, type);
                    // Status 1 or 2 is an accepted config. The raw text is kept under
                    // updateappdata so loadMoreApps can parse it again later. Status 3
                    // disables the account. Any other status stores nothing beyond the date and
                    // counter reset above.
                    if (dataResponse != null && (dataResponse.status == 1 || dataResponse.status == 2)) {

                        AppUtils.putStringPref(getFragmentActivity(), "updateappdata", result);

                        // An accepted response always clears the disabled-account flag, so a
                        // status 3 from an earlier fetch is undone.
                        AppUtils.putBooleanPref(getFragmentActivity(), AdConfig.disableAccountKey, false);
                        if (dataResponse.adsDisabled == 1)
                            AppUtils.putBooleanPref(getFragmentActivity(), AdConfig.disableAdKey, true);
                        else
                            AppUtils.putBooleanPref(getFragmentActivity(), AdConfig.disableAdKey, false);

                        AppLogger.logInfo(logTag, "IsAdViewDisabled Call:" + AppUtils.isAdViewDisabled(getFragmentActivity()));

                        // An empty id leaves the stored preference as it was. A non-empty id is
                        // stored under its AdConfig key name, where the ad code reads it back.
                        if (dataResponse.data != null) {
                            // googleAds, facebookAds and their id strings must be present. A null
                            // one throws into the outer catch, which leaves every setting after
                            // that point unstored for this response, loadMoreApps included.
                            if (!dataResponse.data.googleAds.bannerId.equals("")) {
                                AppUtils.putStringPref(getFragmentActivity(), AdConfig.bannerIdKey, dataResponse.data.googleAds.bannerId);
                            }
                            if (!dataResponse.data.facebookAds.bannerId.equals("")) {
                                AppUtils.putStringPref(getFragmentActivity(), AdConfig.fbBannerIdKey, dataResponse.data.facebookAds.bannerId);
                            }
                            if (!dataResponse.data.googleAds.interstitialId.equals("")) {
                                AppUtils.putStringPref(getFragmentActivity(), AdConfig.interstitialIdKey, dataResponse.data.googleAds.interstitialId);
                            }
                            if (!dataResponse.data.facebookAds.interstitialId.equals("")) {
                                AppUtils.putStringPref(getFragmentActivity(), AdConfig.fbInterstitialIdKey, dataResponse.data.facebookAds.interstitialId);
                            }
                            if (!dataResponse.data.facebookAds.nativeId.equals("")) {
                                AppUtils.putStringPref(getFragmentActivity(), AdConfig.fbNativeAdKey, dataResponse.data.facebookAds.nativeId);
                            }
                            // Both ratios are stored as sent, and the check below may then
                            // override them.
                            AppUtils.putIntPref(getFragmentActivity(), "google_ad_ratio", dataResponse.data.adRatio.googleRatio);
                            AppUtils.putIntPref(getFragmentActivity(), "facebook_ad_ratio", dataResponse.data.adRatio.facebookRatio);

                            // A ratio of exactly 100 for the facebookAds side without both its
                            // banner and interstitial ids switches all traffic back: for example
                            // facebookRatio 100 with an empty interstitialId stores 100 and 0. A
                            // ratio of 60 with a missing id is kept as 60.
                            if ((dataResponse.data.facebookAds.bannerId.equals("") || dataResponse.data.facebookAds.interstitialId.equals(""))
                                    && dataResponse.data.adRatio.facebookRatio == 100) {
                                AppUtils.putIntPref(getFragmentActivity(), "google_ad_ratio", 100);
                                AppUtils.putIntPref(getFragmentActivity(), "facebook_ad_ratio", 0);
                            }

                            // These overwrite the defaults that onCreate seeds on first run.
                            // FLIP_ADS_DELAY is read by the flip tasks on their next run.
                            AppUtils.putIntPref(getFragmentActivity(), "rate_us_count", dataResponse.data.rateUsCount);
                            AppUtils.putIntPref(getFragmentActivity(), "PROGRESS_DELAY", dataResponse.data.progressDelay);
                            AppUtils.putIntPref(getFragmentActivity(), "FLIP_ADS_DELAY", dataResponse.data.flipAdsDelay);

                            // The flag is inverted: disableRotation 1 stores rotate_data false,
                            // and any other value stores true.
                            if (dataResponse.data.disableRotation == 1) {

                                AppUtils.putBooleanPref(getFragmentActivity(), "rotate_data", false);
                            } else
                                AppUtils.putBooleanPref(getFragmentActivity(), "rotate_data", true);

                            if (dataResponse.data.showProgress == 1) {

                                AppUtils.putBooleanPref(getFragmentActivity(), "show_progress", true);
                            } else
                                AppUtils.putBooleanPref(getFragmentActivity(), "show_progress", false);


                            // Only the value 0 path loads an ad right away through AdHelper. The
                            // value 1 path just records the flag.
                            if (dataResponse.data.reloadAdView == 1) {

                                AppUtils.putBooleanPref(getFragmentActivity(), "reload_ad_view", true);
                            } else {
                                AppUtils.putBooleanPref(getFragmentActivity(), "reload_ad_view", false);
                                AdHelper.loadAd(getFragmentActivity());

                            }


                            // Each position arrives as a string. A null or empty value falls back
                            // to 7, 5, 7 and 0 respectively. A non-numeric value throws
                            // NumberFormatException into the outer catch, skipping the update
                            // check and loadMoreApps.
                            if (dataResponse.data.interstitialPosition != null && dataResponse.data.interstitialPosition.length() > 0)
                                AppUtils.putIntPref(getFragmentActivity(), "interstitial_position", Integer.parseInt(dataResponse.data.interstitialPosition));
                            else
                                AppUtils.putIntPref(getFragmentActivity(), "interstitial_position", 7);

                            if (dataResponse.data.directPosition != null && dataResponse.data.directPosition.length() > 0)
                                AppUtils.putIntPref(getFragmentActivity(), "direct_position", Integer.parseInt(dataResponse.data.directPosition));
                            else
                                AppUtils.putIntPref(getFragmentActivity(), "direct_position", 5);

                            if (dataResponse.data.rotatePosition != null && dataResponse.data.rotatePosition.length() > 0)
                                AppUtils.putIntPref(getFragmentActivity(), "rotate_position", Integer.parseInt(dataResponse.data.rotatePosition));
                            else
                                AppUtils.putIntPref(getFragmentActivity(), "rotate_position", 7);

                            if (dataResponse.data.showAdAfterDays != null && dataResponse.data.showAdAfterDays.length() > 0)
                                AppUtils.putIntPref(getFragmentActivity(), "show_ad_after_days", Integer.parseInt(dataResponse.data.showAdAfterDays));
                            else
                                AppUtils.putIntPref(getFragmentActivity(), "show_ad_after_days", 0);

                            AppUtils.putIntPref(getFragmentActivity(), "update_app", dataResponse.data.updateApp);
                            AppUtils.putStringPref(getFragmentActivity(), "update_url", dataResponse.data.updateUrl);

                            AppUtils.putIntPref(getFragmentActivity(), "update_app", dataResponse.data.updateApp);

                            // updateApp 1 or 2 with a server versionCode above the installed one
                            // raises the dialog now. It also sets isshowupdateDialog so onResume
                            // can raise it again. For example, server 12 against installed 11 with
                            // updateApp 2 shows a dialog whose buttons both close the activity.
                            if (dataResponse.data.updateApp == 1 || dataResponse.data.updateApp == 2) {
                                if (dataResponse.data.versionCode > AppUtils.getVersionCode(getFragmentActivity())) {
                                    AppUtils.putBooleanPref(getFragmentActivity(), "isshowupdateDialog", true);
                                    showUpdateDialog(DashActivity.this, dataResponse.data.updateApp);
                                }

                            }


                            // updateappdata was stored above, so this call can now reach the flip
                            // or fixed branch instead of the placeholders.
                            loadMoreApps(false);
                        }
                    } else if (dataResponse != null && dataResponse.status == 3) {
                        AppUtils.putBooleanPref(getFragmentActivity(), AdConfig.disableAccountKey, true);
                        handler.removeCallbacks(rateUsCheckTask);
                        handler.removeCallbacks(fetchDataTask);
                        AppUtils.showMessage(getFragmentActivity(), getString(R.string.no_service_available), false, true);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }


        /**
         * LAST_META_DATE is not written on failure, so the next onCreate schedules another fetch
         * even on the same day.
         */
        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable throwable) {
            AppLogger.logInfo(logTag, "error:" + throwable.getMessage());
            loadMoreApps(false);

        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }


    // repeats the whole list size * 20 times so the flip views get many pages
    public ArrayList<AdItem> repeatAdList(ArrayList<AdItem> adList) {
        ArrayList<AdItem> newList = new ArrayList<>();
        // The loop runs size * 20 times and adds the whole list each time, giving size * size * 20
        // entries. For example, 2 items give 40 passes and 80 entries, and 1 item gives 20
        // entries. An empty list returns an empty list.
        for (int i = 0; i < adList.size() * 20; i++) {
            newList.addAll(adList);
        }
        return newList;
    }

    /**
     * updateType 1 sets the static updateDialogShown so onResume does not raise it again in this
     * process. Type 2 leaves it false and makes both buttons finish the activity. Nothing in this
     * class clears isshowupdateDialog, so a type 2 dialog returns on each resume.
     */
    public void showUpdateDialog(final Activity updateActivity, final int updateType) {
        try {
            if (updateType == 1)
                updateDialogShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(updateActivity, R.style.MyAlertDialogStyle);

            builder.setTitle(R.string.app_update_title);
            builder.setMessage(R.string.app_update_msg);
            // Not cancelable, so back or an outside tap cannot skip the choice.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        if (dialog != null)
                            dialog.dismiss();


                        AppUtils.openAppPage(getFragmentActivity());
                        if (updateType == 2)
                            updateActivity.finish();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }

                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null)
                            dialog.dismiss();

                        if (updateType == 2)

                            updateActivity.finish();
                    } catch (Exception e) {
                        AppLogger.logException(e);

                    }

                }
            });

            // The buttons are recoloured after show because getButton returns them only once the
            // dialog has been shown.
            updateDialog = builder.create();
            updateDialog.show();
            int textColor = Color.parseColor("#424242");
            updateDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColor);
            updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor);
        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * The flip views are used only when the network is up, a stored config has status 1 or 2, and
     * all three groups are non-empty, which needs at least 3 ads. With isFirst set and no stored
     * config, placeholders without tags are shown, so clicks on them open nothing. Every other
     * case shows the three fixed entries tagged from string resources.
     */
    public void loadMoreApps(boolean isFirst) {
        if (AppUtils.isNetworkAvailable(getFragmentActivity())) {
            // An empty updateappdata means no accepted config has ever been stored; the isFirst
            // branches below handle that case.
            if (AppUtils.getStringPref(getFragmentActivity(), "updateappdata", "").length() != 0) {

                String appdata = AppUtils.getStringPref(getFragmentActivity(), "updateappdata", "");

                Type type = new com.google.gson.reflect.TypeToken<AppUpdateResponse>() {
                }.getType();
                Gson gson = new Gson();


                AppUpdateResponse dataResponse = gson.fromJson(appdata, type);
                if (dataResponse != null && (dataResponse.status == 1 || dataResponse.status == 2)) {
                    // If data or adList is null, addAll throws, the error is reported and
                    // splitAdsIntoGroups is skipped. The group lists then keep whatever they held
                    // from an earlier call.
                    try {
                        adItems.clear();
                        adItems.addAll(dataResponse.data.adList);

                        splitAdsIntoGroups(adItems);
                    } catch (Exception e) {
                        AppLogger.reportError(getFragmentActivity(), logTag, e);
                    }

                    // For example, 2 ads leave the third group empty, so the fixed entries are
                    // shown instead of the flip views.
                    if (adListFirst == null || adListFirst.isEmpty() || adListSecond == null || adListSecond.isEmpty() || adListThird == null || adListThird.isEmpty()) {
                        defaultAdsLayout.setVisibility(View.VISIBLE);
                        adsLayout.setVisibility(View.GONE);


                        moreAppsIcon1.setImageResource(R.drawable.app_image_1);
                        moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));

                        moreAppsText1.setText(R.string.moreapps_1);
                        moreAppsText1.setTag(getString(R.string.moreapps_package_1));

                        moreAppsIcon2.setImageResource(R.drawable.app_image_2);
                        moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));


                        moreAppsText2.setText(R.string.moreapps_2);
                        moreAppsText2.setTag(getString(R.string.moreapps_package_2));

                        moreAppsIcon3.setImageResource(R.drawable.app_image_3);
                        moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
                        moreAppsText3.setText(R.string.moreapps_3);
                        moreAppsText3.setTag(getString(R.string.moreapps_package_3));

                        return;
                    } else {
                        defaultAdsLayout.setVisibility(View.GONE);
                        adsLayout.setVisibility(View.VISIBLE);


                        // The repeated copy replaces the field itself, and the adapter is built
                        // around adController, which initAds must have set.
                        adListFirst = repeatAdList(adListFirst);
                        AppLogger.logInfo(logTag, "addData1=> " + adListFirst.size());
                        flipAdapter1 = new AdsFlipAdapter(this, adController);


                        flipAdapter1.setItems(adListFirst);

                        flipView1.setAdapter(flipAdapter1);
                        AppLogger.logInfo(logTag, "addData1:- " + adListFirst.size());


                        adListSecond = repeatAdList(adListSecond);
                        AppLogger.logInfo(logTag, "addData2=> " + adListSecond.size());
                        flipAdapter2 = new AdsFlipAdapter(this, adController);


                        flipAdapter2.setItems(adListSecond);

                        flipView2.setAdapter(flipAdapter2);
                        AppLogger.logInfo(logTag, "addData2:- " + adListSecond.size());


                        adListThird = repeatAdList(adListThird);
                        AppLogger.logInfo(logTag, "addData3=> " + adListThird.size());
                        flipAdapter3 = new AdsFlipAdapter(this, adController);


                        flipAdapter3.setItems(adListThird);

                        flipView3.setAdapter(flipAdapter3);
                        AppLogger.logInfo(logTag, "addData3:- " + adListThird.size());
                        // The first flips are staggered at 3, 5 and 7 seconds so the three views
                        // do not turn together. After that each task reschedules itself with
                        // FLIP_ADS_DELAY. Tasks posted by an earlier call are dropped first.
                        handler.removeCallbacks(flipTask1);
                        handler.removeCallbacks(flipTask2);
                        handler.removeCallbacks(flipTask3);
                        handler.postDelayed(flipTask1, 3000);
                        handler.postDelayed(flipTask2, 5000);
                        handler.postDelayed(flipTask3, 7000);


                        return;
                    }

                } else {
                    // A stored config whose status is not 1 or 2 shows the fixed entries.
                    defaultAdsLayout.setVisibility(View.VISIBLE);
                    adsLayout.setVisibility(View.GONE);


                    moreAppsIcon1.setImageResource(R.drawable.app_image_1);
                    moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));

                    moreAppsText1.setText(R.string.moreapps_1);
                    moreAppsText1.setTag(getString(R.string.moreapps_package_1));

                    moreAppsIcon2.setImageResource(R.drawable.app_image_2);
                    moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));


                    moreAppsText2.setText(R.string.moreapps_2);
                    moreAppsText2.setTag(getString(R.string.moreapps_package_2));

                    moreAppsIcon3.setImageResource(R.drawable.app_image_3);
                    moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
                    moreAppsText3.setText(R.string.moreapps_3);
                    moreAppsText3.setTag(getString(R.string.moreapps_package_3));
                    return;
                }
            } else if (isFirst) {
                // Only images and texts change here. The tags stay unset on the first call, so the
                // click listener ignores these views.
                defaultAdsLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.GONE);

                moreAppsIcon1.setImageResource(R.drawable.app_image_default);
                moreAppsText1.setText(R.string.moreapps_default);
                moreAppsIcon2.setImageResource(R.drawable.app_image_default);
                moreAppsText2.setText(R.string.moreapps_default);
                moreAppsIcon3.setImageResource(R.drawable.app_image_default);
                moreAppsText3.setText(R.string.moreapps_default);
                return;
            } else {
                // No stored config on a later call, such as after a failed fetch, shows the fixed
                // entries.
                defaultAdsLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.GONE);


                moreAppsIcon1.setImageResource(R.drawable.app_image_1);
                moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));

                moreAppsText1.setText(R.string.moreapps_1);
                moreAppsText1.setTag(getString(R.string.moreapps_package_1));

                moreAppsIcon2.setImageResource(R.drawable.app_image_2);
                moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));


                moreAppsText2.setText(R.string.moreapps_2);
                moreAppsText2.setTag(getString(R.string.moreapps_package_2));

                moreAppsIcon3.setImageResource(R.drawable.app_image_3);
                moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
                moreAppsText3.setText(R.string.moreapps_3);
                moreAppsText3.setTag(getString(R.string.moreapps_package_3));
                return;
            }
        } else {
            // Offline, the stored config is not read and the fixed entries are shown.
            defaultAdsLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);


            moreAppsIcon1.setImageResource(R.drawable.app_image_1);
            moreAppsIcon1.setTag(getString(R.string.moreapps_package_1));

            moreAppsText1.setText(R.string.moreapps_1);
            moreAppsText1.setTag(getString(R.string.moreapps_package_1));

            moreAppsIcon2.setImageResource(R.drawable.app_image_2);
            moreAppsIcon2.setTag(getString(R.string.moreapps_package_2));


            moreAppsText2.setText(R.string.moreapps_2);
            moreAppsText2.setTag(getString(R.string.moreapps_package_2));

            moreAppsIcon3.setImageResource(R.drawable.app_image_3);
            moreAppsIcon3.setTag(getString(R.string.moreapps_package_3));
            moreAppsText3.setText(R.string.moreapps_3);
            moreAppsText3.setTag(getString(R.string.moreapps_package_3));

        }
    }

    /**
     * Both image caches are cleared on every call, so each onCreate starts with empty caches. If
     * getting the loader throws, the error is logged and adController keeps its previous value.
     */
    public void initAds() {
        try {
            adController = AppUtils.getAdController(getFragmentActivity());
            adController.clearMemoryCache();
            adController.clearDiskCache();


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A new client is built on every call with a 60-second timeout, redirects enabled and the user
     * agent stored under User_Agent, empty when unset. The parameters and URL come from
     * RequestHelper. A failure while setting up is only logged, and then no handler callback runs.
     */
    public void fetchUpdateData() {
        if (AppUtils.isNetworkAvailable(getFragmentActivity())) {
            try {
                RequestParams mRequestParams = RequestHelper.getParams(getFragmentActivity());
                com.loopj.android.http.AsyncHttpClient mAsyncHttpClient = new com.loopj.android.http.AsyncHttpClient();
                mAsyncHttpClient.setTimeout(60000);

                mAsyncHttpClient.setEnableRedirects(true);
                mAsyncHttpClient.setUserAgent(AppUtils.getStringPref(getFragmentActivity(), "User_Agent", ""));

                mAsyncHttpClient.post(getFragmentActivity(), RequestHelper.getUrl(getFragmentActivity()), mRequestParams, new UpdateResponseHandler());
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }


    /**
     * app_open_count is reset to 0 before anything is shown, so closing the dialog still restarts
     * the launch count toward the next prompt. ll_first3star and ll_suggestion send the user to
     * onClickFeedback. ll_last2star and ll_rate store -1, which stops all future prompts, and open
     * the store page.
     */
    public void showRateUsDialog() {
        try {
            AppUtils.putIntPref(getFragmentActivity(), "app_open_count", 0);
            rateUsDialog = new Dialog(AppUtils.getDialogContext(getFragmentActivity()));
            // requestWindowFeature must come before setContentView, which runs below.
            rateUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (rateUsDialog.getWindow() != null) {
                // A transparent full-size window lets the inflated layout supply the dialog's
                // whole look.
                rateUsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                rateUsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                View layout = getLayoutInflater().inflate(R.layout.dialog_rate_us, null);

                ImageView img_close = layout.findViewById(R.id.img_close);

                LinearLayout ll_last2star = layout.findViewById(R.id.ll_last2star);
                TextView ll_rate = layout.findViewById(R.id.ll_rate);
                TextView ll_suggestion = layout.findViewById(R.id.ll_suggestion);
                LinearLayout ll_first3star = layout.findViewById(R.id.ll_first3star);


                rateUsDialog.setContentView(layout);

                rateUsDialog.show();

                ll_first3star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rateUsDialog != null)
                            rateUsDialog.dismiss();
                        onClickFeedback(v);
                    }
                });

                ll_suggestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rateUsDialog != null)
                            rateUsDialog.dismiss();
                        onClickFeedback(v);
                    }
                });

                // Closing leaves app_open_count at 0, so the prompt can return after rate_us_count
                // more launches.
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rateUsDialog != null)
                            rateUsDialog.dismiss();
                    }
                });

                ll_last2star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (rateUsDialog != null)
                                rateUsDialog.dismiss();
                            // -1 is the sentinel that rateUsCheckTask and onCreate test, so no
                            // further prompts or count increments happen.
                            AppUtils.putIntPref(getFragmentActivity(), "app_open_count", -1);
                            AppUtils.openAppPage(getFragmentActivity());
                        } catch (Exception e) {
                            AppLogger.logException(e);

                        }
                    }
                });


                ll_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (rateUsDialog != null)
                                rateUsDialog.dismiss();
                            AppUtils.putIntPref(getFragmentActivity(), "app_open_count", -1);
                            AppUtils.openAppPage(getFragmentActivity());
                        } catch (Exception e) {
                            AppLogger.logException(e);

                        }
                    }
                });
            }
            rateUsDialog.show();

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The first press starts a 3000 ms cooldown and shows the exit toast. A press while that
     * cooldown is still active finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (AdCooldown.isCoolingDown()) {
            finish();
        } else {
            AdCooldown.startCooldown(3000L);
            AppUtils.showToast(getFragmentActivity(), getString(R.string.exit_msg));
        }
    }


    /**
     * Builds a plain-text email to the support address. It binds the intent to a mail handler that
     * looks like the gmail client when one is installed, and otherwise leaves the system to pick a
     * handler. The ad counter and rotation are updated before the connection check, so they count
     * even when the user is offline.
     */
    public void onClickFeedback(View v) {
        try {
            recordAdCounter();
            rotateAd();

            if (!AppUtils.isNetworkAvailable(getFragmentActivity())) {
                AppUtils.showToast(getFragmentActivity(), getString(R.string.connection_not_available));
                return;
            }
            String message = "Feedback for " + this.getString(R.string.app_name) + " downloaded from ";
            String subject = message + "Google Play Store";


            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{this.getString(R.string.support_address)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);


            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo bestMatch = null;
            // The last matching handler in the list wins: one whose package ends in .gm or whose
            // class name contains gmail.
            for (ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    bestMatch = info;

                }
            if (bestMatch != null) {
                emailIntent.setClassName(bestMatch.activityInfo.packageName, bestMatch.activityInfo.name);
            }


            // Online, the email screen opens only after the interstitial step reports it is
            // finished.
            if (AppUtils.isNetworkAvailable(getFragmentActivity())) {

                showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        startActivity(emailIntent);
                    }
                });
            } else
                startActivity(emailIntent);


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        // Replaces the process-wide uncaught exception handler each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getFragmentActivity()));

        // Must run before loadMoreApps, because each flip adapter takes adController.
        initAds();

        letsStartLayout = findViewById(R.id.lets_start);
        khatabooksLayout = findViewById(R.id.khatabooks);
        reportsLayout = findViewById(R.id.reports);
        shareLayout = findViewById(R.id.share);
        rateUsLayout = findViewById(R.id.rate_us);
        remindersLayout = findViewById(R.id.reminders);
        policyText = findViewById(R.id.tvpolicy);

        flipView1 = findViewById(R.id.flip_view1);
        // All three views are set up the same way and get their adapters later in loadMoreApps.
        flipView1.setFlipEnabled(true);
        flipView1.setOverFlipMode(EdgeEffectType.RUBBER_BAND);

        flipView2 = findViewById(R.id.flip_view2);
        flipView2.setFlipEnabled(true);
        flipView2.setOverFlipMode(EdgeEffectType.RUBBER_BAND);

        flipView3 = findViewById(R.id.flip_view3);
        flipView3.setFlipEnabled(true);
        flipView3.setOverFlipMode(EdgeEffectType.RUBBER_BAND);


        defaultAdsLayout = findViewById(R.id.ll_default_ads);
        adsLayout = findViewById(R.id.ll_ads);

        moreAppsIcon1 = findViewById(R.id.img_moreapps_1);
        moreAppsIcon2 = findViewById(R.id.img_moreapps_2);
        moreAppsIcon3 = findViewById(R.id.img_moreapps_3);
        moreAppsText1 = findViewById(R.id.txt_moreapps_1);
        moreAppsText2 = findViewById(R.id.txt_moreapps_2);
        moreAppsText3 = findViewById(R.id.txt_moreapps_3);


        moreAppsIcon1.setOnClickListener(moreAppsClickListener);
        moreAppsIcon2.setOnClickListener(moreAppsClickListener);
        moreAppsIcon3.setOnClickListener(moreAppsClickListener);
        moreAppsText1.setOnClickListener(moreAppsClickListener);
        moreAppsText2.setOnClickListener(moreAppsClickListener);
        moreAppsText3.setOnClickListener(moreAppsClickListener);

        // isFirst selects the placeholder entries when no config has been stored yet. All views
        // above must be bound first, because this call touches them.
        loadMoreApps(true);


        // pendingAction is set before checkPermissions so a permission prompt can replay this
        // action. type 1 tells KhatabookActivity which view to open, and reports and reminders
        // pass 2 and 3.
        letsStartLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = 1;
                if (checkPermissions()) {
                    final Intent intent = new Intent(DashActivity.this,
                            KhatabookActivity.class);
                    intent.putExtra("type", 1);


                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            startActivity(intent);
                        }
                    });
                }

            }
        });
        khatabooksLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = 2;
                if (checkPermissions()) {
                    final Intent intent = new Intent(DashActivity.this,
                            AddKhatabookActivity.class);
                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            startActivity(intent);
                        }
                    });
                }
            }
        });

        reportsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = 3;
                if (checkPermissions()) {
                    final Intent intent = new Intent(DashActivity.this, KhatabookActivity.class);
                    intent.putExtra("type", 2);
                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            startActivity(intent);
                        }
                    });
                }
            }
        });


        remindersLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = 4;
                if (checkPermissions()) {
                    final Intent intent = new Intent(DashActivity.this, KhatabookActivity.class);
                    intent.putExtra("type", 3);
                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        // Sharing skips both the permission check and the interstitial, but still counts and
        // rotates the ad. The text carries a store link built from this app's own package name.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                recordAdCounter();
                rotateAd();
                final String appPackageName = getPackageName();
                final String text = "Manage your KhataBooks using \n" + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n";

                // Create the intent
                final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);

                // Specify the type
                sendIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide
                // what to do with it
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

                startActivity(Intent.createChooser(sendIntent, "Share Using"));
            }
        });

        policyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Without a connection the policy page is not opened, and a dialog explains why.
                if (AppUtils.isNetworkAvailable(DashActivity.this)) {

                    final Intent intent = new Intent(DashActivity.this, PrivacyPolicyActivity.class);

                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            startActivity(intent);
                        }
                    });


                } else {
                    AppUtils.showDialog(getFragmentActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));

                }

            }
        });

        // Opening the store page from here does not store -1 in app_open_count, so the rate-us
        // prompt keeps its schedule.
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.openAppPage(DashActivity.this);

            }
        });


        // An empty LAST_META_DATE means no fetch has succeeded yet, so first-run defaults are
        // seeded. The rate count and the three positions are written only when they read 0, which
        // keeps values stored earlier. For example, an unset interstitial_position becomes 7.
        String lastDate = AppUtils.getStringPref(getFragmentActivity(), "LAST_META_DATE", "");
        if (lastDate.equals("")) {

            AppUtils.putBooleanPref(getFragmentActivity(), AdConfig.disableAccountKey, false);
            AppUtils.putBooleanPref(getFragmentActivity(), AdConfig.disableAdKey, false);
            AppUtils.putIntPref(getFragmentActivity(), "show_ad_after_days", 0);
            AppUtils.putBooleanPref(getFragmentActivity(), "rotate_data", true);
            AppUtils.putBooleanPref(getFragmentActivity(), "reload_ad_view", false);
            AppUtils.putIntPref(getFragmentActivity(), "google_ad_ratio", 100);
            AppUtils.putIntPref(getFragmentActivity(), "facebook_ad_ratio", 0);
            AppUtils.putBooleanPref(getFragmentActivity(), "show_progress", true);
            AppUtils.putIntPref(getFragmentActivity(), "PROGRESS_DELAY", 1000);
            AppUtils.putIntPref(getFragmentActivity(), "FLIP_ADS_DELAY", 8000);

            if (AppUtils.getIntPref(getFragmentActivity(), "rate_us_count", 0) == 0)
                AppUtils.putIntPref(getFragmentActivity(), "rate_us_count", 5);

            if (AppUtils.getIntPref(getFragmentActivity(), "interstitial_position", 0) == 0)
                AppUtils.putIntPref(getFragmentActivity(), "interstitial_position", 7);

            if (AppUtils.getIntPref(getFragmentActivity(), "direct_position", 0) == 0)
                AppUtils.putIntPref(getFragmentActivity(), "direct_position", 5);

            if (AppUtils.getIntPref(getFragmentActivity(), "rotate_position", 0) == 0)
                AppUtils.putIntPref(getFragmentActivity(), "rotate_position", 7);

            // Removing before posting keeps a single pending fetch if onCreate runs again.
            handler.removeCallbacks(fetchDataTask);
            handler.postDelayed(fetchDataTask, 2000);
        } else if (!AppUtils.getStringPref(getFragmentActivity(), "LAST_META_DATE", "").equals(AppUtils.formatDate((new Date()).getTime(), "dd-MM-yyyy")))
            {
            handler.removeCallbacks(fetchDataTask);
            handler.postDelayed(fetchDataTask, 2000);
        }


        try {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Gives a string such as " (1080 X 1920 Dpi-420)" for a 1080 by 1920 screen at 420
            // dpi.
            String screenInfo = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi + ")";
            AppUtils.putStringPref(getFragmentActivity(), "screen_information", screenInfo);

            // Written once, on the first launch that reaches this point, and never overwritten
            // here.
            if (AppUtils.getStringPref(getFragmentActivity(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.putStringPref(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate((new Date()).getTime(), "dd-MM-yyyy"));
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }


        // Counts launches unless the user already chose to rate. For example, a stored 4 becomes
        // 5, and -1 stays -1.
        if (AppUtils.getIntPref(getFragmentActivity(), "app_open_count", 0) != -1)
            AppUtils.putIntPref(getFragmentActivity(), "app_open_count", AppUtils.getIntPref(getFragmentActivity(), "app_open_count", 0) + 1);

        // The rate-us check runs 3000 ms after creation, after the count above has been updated.
        handler.removeCallbacks(rateUsCheckTask);
        handler.postDelayed(rateUsCheckTask, 3000);

        if (AppUtils.getBooleanPref(getFragmentActivity(), AdConfig.disableAccountKey, false))
            AppUtils.showMessage(getFragmentActivity(), getString(R.string.no_service_available), false, true);


    }

    /**
     * Static, so the flag outlives this activity instance and lasts as long as the process. Only a
     * type 1 update dialog sets it.
     */
    public static boolean updateDialogShown = false;

    /**
     * Handles request code 1 from checkPermissions. Both permissions start out marked granted, so
     * one that was not part of the request counts as granted. For example, a storage-only request
     * that is granted passes the check. Empty grantResults, as when the request is interrupted, do
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        AppLogger.logInfo(logTag, "Permission callback called-------");
        switch (requestCode) {
            case 1: {

                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {

                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);


                    if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        AppLogger.logInfo(logTag, "contacts & storage permission granted");


                        // Replays the button stored in pendingAction, going through the same
                        // interstitial step as the button handlers.
                        if (pendingAction == 2) {
                            final Intent intent = new Intent(DashActivity.this, AddKhatabookActivity.class);

                            showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                                @Override
                                public void onAdFinished() {
                                    startActivity(intent);
                                }
                            });
                        } else if (pendingAction == 3) {
                            final Intent intent = new Intent(DashActivity.this, KhatabookActivity.class);
                            intent.putExtra("type", 2);
                            showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                                @Override
                                public void onAdFinished() {
                                    startActivity(intent);
                                }
                            });
                        } else if (pendingAction == 4) {
                            final Intent intent = new Intent(DashActivity.this, KhatabookActivity.class);
                            intent.putExtra("type", 3);
                            showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                                @Override
                                public void onAdFinished() {
                                    startActivity(intent);
                                }
                            });
                        } else {
                            final Intent intent = new Intent(this, KhatabookActivity.class);
                            intent.putExtra("type", 1);

                            showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                                @Override
                                public void onAdFinished() {
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // On denial the user gets a rationale toast while the system still allows
                        // asking again, and otherwise a toast pointing to settings.
                        AppLogger.logInfo(logTag, "Some permissions are not granted ask again ");
                        // a rationale can only be shown while the user has not chosen never to be asked again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppUtils.showToast(this, "Contacts and Storage Permission required for this app");
                        }

                        else {
                            AppUtils.showToast(this, "Go to settings and enable permissions");
                        }

                        break;
                    }
                }

            }
        }
    }


    @Override
    public void onResume() {
        try {

            // Shows a stored update dialog again unless a type 1 dialog was already shown in this
            // process. The type comes from update_app as it was last stored.
            if (AppUtils.getBooleanPref(getFragmentActivity(), "isshowupdateDialog", false) && !updateDialogShown)
                showUpdateDialog(getFragmentActivity(), AppUtils.getIntPref(getFragmentActivity(), "update_app", 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();

    }


}

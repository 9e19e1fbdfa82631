/*
 * Static helpers over one private preferences file shared by every screen. Ad gating is built from
 * that store: isAdEnabled combines a start date plus a delay in days with two flags, getRandomAd
 * picks a network by the stored ratios, and the rotate count lives only in preferences. The ad and
 * progress counters live in static fields and reach the store only through saveAdCounters or
 * onAdClosed. initialize must therefore run before they are read if they are to carry across
 * launches.
 */
package com.ralrimex.hisab.kitab.book.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralrimex.hisab.kitab.book.R;
import com.ralrimex.hisab.kitab.book.model.KhatabookList;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The app's shared helpers: one preference store, messages, formatting, the stored khatabook list
 * and the ad gating that the screens read.
 */
public class AppUtils {
    private static final String PREFS_NAME = "khatabook_prefs";
    private static final String KHATABOOKS_KEY = "khatabooks";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * In-memory counts shared by all screens; increments are lost when the process ends unless
     * saveAdCounters ran first.
     */
    private static int adCounter;
    private static int progressCounter;

    /**
     * Going through the application context means every caller, activity or not, reads the same
     * file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called first by MyApplication. With loadCounters set, the ad counters are read back from the
     * store so counting goes on across launches.
     */
    public static void initialize(boolean loadCounters, Context context) {
        // Without loadCounters both counters keep their current values, which start at 0 in a new
        // process.
        if (loadCounters) {
            adCounter = getIntPref(context, "ad_counter", 0);
            progressCounter = getIntPref(context, "ad_counter_progress", 0);
        }
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        // apply writes in the background. A read right after sees the new value from memory, but
        // the disk write can still be pending when the process ends.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The stored khatabooks; an empty list when none was saved.
     */
    public static KhatabookList getKhatabookStore(Context context) {
        KhatabookList list = new Gson().fromJson(getStringPref(context, KHATABOOKS_KEY, ""), KhatabookList.class);
        // A null result from Gson is replaced by an empty list, so callers never receive null.
        return list == null ? new KhatabookList() : list;
    }

    public static void saveKhatabooks(Context context, KhatabookList list) {
        // The whole list is rewritten on every save; there is no update for a single book.
        putStringPref(context, KHATABOOKS_KEY, new Gson().toJson(list));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String message) {
        showMessage(activity, message, true, false);
    }

    /**
     * An OK dialog; finishOnOk closes the screen when OK is pressed.
     */
    public static void showMessage(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finishOnOk acts only on the OK button; a cancelable dialog dismissed
                        // with back leaves the screen open.
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public static void showDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, R.style.MyAlertDialogStyle);
    }

    public static void showKeyboard(Context context, View view) {
        // The view must hold focus for showSoftInput to take effect, and SHOW_IMPLICIT still lets
        // the system decline to open the keyboard.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Grouping commas and at most two decimals: 1250.0 gives "1,250", 12.5 gives "12.5".
     */
    public static String formatAmount(double amount) {
        // A new format is made on each call, and its separators follow the default locale:
        // 1234567.891 gives 1,234,567.89 where commas group digits.
        return new DecimalFormat("#,##0.##").format(amount);
    }

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe; month
        // and day names follow the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static int getVersionCode(Context context) {
        try {
            // When the package cannot be found the result is 0, and the config request then sends
            // that as the version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logException(e);
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Counts as online only when connected, not while still connecting; a missing connectivity
        // service counts as offline.
        return info != null && info.isConnected();
    }

    public static void openAppPage(Context context) {
        openStoreListing(context, context.getPackageName());
    }

    /**
     * The store app's page of the package, or its web page when no store app is installed.
     */
    public static void openStoreListing(Context context, String packageName) {
        try {
            // The market scheme is tried first. Only when no activity handles it is the web URL
            // opened, and a failure there is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName)));
        }
    }

    /**
     * Banners are requested only while a network is up.
     */
    public static boolean shouldShowAds(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAdEnabled(Context context) {
        return isAdActive(context) && !isAdDisabled(context) && !isAdRemoved(context);
    }

    /**
     * Ads start show_ad_after_days days after last_user_ad_update_date (dd-MM-yyyy).
     */
    public static boolean isAdActive(Context context) {
        try {
            // With no saved date, today's date is used, so ads become active show_ad_after_days
            // days from today, and at once with the default of 0.
            Date start = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    .parse(getStringPref(context, "last_user_ad_update_date", formatDate(System.currentTimeMillis(), "dd-MM-yyyy")));
            Calendar activeFrom = Calendar.getInstance();
            activeFrom.setTime(start);
            activeFrom.add(Calendar.DATE, getIntPref(context, "show_ad_after_days", 0));
            // Parsed dates fall at midnight, so the start day itself counts: start plus 0 days is
            // not after now and gives true, while start plus 5 days is after now and gives false.
            return !activeFrom.getTime().after(new Date());
        } catch (ParseException e) {
            AppLogger.logException(e);
            // A stored date that cannot be read keeps ads off.
            return false;
        }
    }

    public static boolean isAdDisabled(Context context) {
        return getBooleanPref(context, AdConfig.disableAdKey, false);
    }

    public static boolean isAdViewDisabled(Context context) {
        // Banners are gated by the same flag as every other ad.
        return isAdDisabled(context);
    }

    /**
     * Ads are removed while the account is disabled.
     */
    public static boolean isAdRemoved(Context context) {
        return getBooleanPref(context, AdConfig.disableAccountKey, false);
    }

    /**
     * 1 for Google, 2 for Facebook, drawn by google_ad_ratio : facebook_ad_ratio.
     */
    public static int getRandomAd(Context context) {
        // Negative stored ratios count as 0, and the defaults give every draw to Google.
        int google = Math.max(0, getIntPref(context, "google_ad_ratio", 100));
        int facebook = Math.max(0, getIntPref(context, "facebook_ad_ratio", 0));
        if (google + facebook == 0) {
            return 1;
        }
        // nextInt(total) is uniform over 0 to total-1. With ratios 30 and 70, draws 0 to 29 give 1
        // and 30 to 99 give 2, so Google gets a 30 percent chance.
        return new Random().nextInt(google + facebook) < google ? 1 : 2;
    }

    public static String getAdUnitId(Context context, String key, String defaultId) {
        String id = getStringPref(context, key, defaultId);
        // An empty stored id falls back to the default, just as a missing one does.
        return id == null || id.length() == 0 ? defaultId : id;
    }

    public static void incrementAdCounter(Context context) {
        adCounter++;
    }

    public static void incrementProgressCounter(Context context) {
        progressCounter++;
    }

    /**
     * Both counters are written together, so the stored progress count is whatever the in-memory
     * one was at the last save or close.
     */
    public static void saveAdCounters(Context context) {
        putIntPref(context, "ad_counter", adCounter);
        putIntPref(context, "ad_counter_progress", progressCounter);
    }

    public static void incrementRotateCounter(Context context) {
        putIntPref(context, "rotate_counter", getIntPref(context, "rotate_counter", 0) + 1);
    }

    /**
     * True once every rotate_position counts; the count then starts again.
     */
    public static boolean canShowRotateAd(Context context) {
        // With the default position of 7, the check passes once the seventh rotation has been
        // recorded. The counter is reset as a side effect, so an immediate second call returns
        // false.
        if (getIntPref(context, "rotate_counter", 0) >= getIntPref(context, "rotate_position", 7)) {
            putIntPref(context, "rotate_counter", 0);
            return true;
        }
        return false;
    }

    /**
     * An interstitial was shown and closed: the progress count starts again.
     */
    public static void onAdClosed(Context context) {
        // The in-memory count is always reset. A null context skips only the stored copy, which
        // keeps its old value until the next save.
        progressCounter = 0;
        if (context != null) {
            putIntPref(context, "ad_counter_progress", 0);
        }
    }

    public static ImageLoader getAdController(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // The shared ImageLoader is configured once, with defaults from the application context;
        // later calls return the same instance unchanged.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }
}

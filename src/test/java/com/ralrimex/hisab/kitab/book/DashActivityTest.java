/*
 * Tests the dash screen against the local config server, which startServer resets before each
 * test. It covers the launcher menu and how a fetched reply is stored and drives the flip cards
 * and ad groups. It also covers the status, update and ad settings a reply carries, and the
 * rate-us, share, policy, back and permission flows. Tests that need other reply data rewrite the
 * server's config with writeConfig, mostly as text edits of the shipped file from config(). They
 * then call startAndFetch to launch and wait for the reply.
 */
package com.ralrimex.hisab.kitab.book;

import static com.ralrimex.hisab.kitab.book.AppTestSupport.click;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.context;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralrimex.hisab.kitab.book.flipViewAds.FlipView;
import com.ralrimex.hisab.kitab.book.utils.AdConfig;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;
import com.ralrimex.hisab.kitab.book.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashActivityTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    static String config() throws Exception {
        // Reads the shipped file rather than CONFIG, so edits always start from the original data
        // even after a test rewrote CONFIG.
        return new String(Files.readAllBytes(Paths.get("stubs/server/config.json")), StandardCharsets.UTF_8);
    }

    /** The shipped config with its ad list replaced by these titles. */
    static String withAds(String... titles) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String title : titles) {
            // For example, titles A and B give {"title": "A", "imageUrl": ""}, {"title": "B",
            // "imageUrl": ""}.
            list.append(list.length() == 0 ? "" : ", ").append("{\"title\": \"").append(title).append("\", \"imageUrl\": \"\"}");
        }
        // (?s) lets . cross line breaks, and the lazy .*? stops at the first ], so the adList
        // array is swapped for the built one.
        return config().replaceAll("(?s)\"adList\": \\[.*?\\]", "\"adList\": [" + list + "]");
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void offline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the app and lets the 2 s fetch run and its reply arrive. */
    static DashActivity startAndFetch() throws Exception {
        DashActivity dash = (DashActivity) AppTestSupport.launch().get();
        // Advancing 2 s lets the delayed fetch start; idleUntil then waits in real time and takes
        // a non-empty LAST_META_DATE as the stored reply, so an already-set date passes at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppTestSupport.idleUntil(() -> AppUtils.getStringPref(dash, "LAST_META_DATE", "").length() > 0));
        return dash;
    }

    @Test
    public void launcherOpensDashWithItsMenu() throws Exception {
        Activity dash = AppTestSupport.launch().get();
        assertEquals(DashActivity.class, dash.getClass());
        for (int id : new int[]{R.id.lets_start, R.id.khatabooks, R.id.reports, R.id.reminders, R.id.share, R.id.rate_us, R.id.tvpolicy}) {
            assertTrue(dash.findViewById(id).isShown());
        }
        // Before any reply arrives, the first more-apps slot shows its loading text.
        assertEquals("Loading…", text(dash, R.id.txt_moreapps_1));
    }

    @Test
    public void theConfigReplyIsStoredAndShowsTheFlipCards() throws Exception {
        DashActivity dash = startAndFetch();
        // True whenever the shipped config has content, so the stored reply must carry its adList.
        assertEquals(config().length() > 0, AppUtils.getStringPref(dash, "updateappdata", "").contains("\"adList\""));
        assertEquals(AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"), AppUtils.getStringPref(dash, "LAST_META_DATE", ""));
        assertEquals(8000, AppUtils.getIntPref(dash, "FLIP_ADS_DELAY", 0));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.ll_ads).getVisibility());
        FlipView first = dash.findViewById(R.id.flip_view1);
        assertEquals(0, first.getCurrentPage());
        // The first turn comes within 3 s; the next follows the stored 8000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, first.getCurrentPage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(2, first.getCurrentPage());
        assertEquals("Notes", text(first, R.id.txt_moreapps));
    }

    @Test
    public void adsAreDealtRoundRobinIntoThreeGroups() throws Exception {
        AppTestSupport.writeConfig(withAds("A", "B", "C", "D", "E", "F", "G"));
        DashActivity dash = startAndFetch();
        // Seven ads dealt round robin: group one gets A, D, G (indices 0, 3, 6), group two B, E
        // and group three C, F, so F is the third group's second item.
        assertEquals(7, dash.adItems.size());
        // A group of k ads holds 20·k·k items, so 3 ads give 180 and 2 give 80.
        assertEquals(20 * 3 * 3, dash.adListFirst.size());
        assertEquals(20 * 2 * 2, dash.adListSecond.size());
        assertEquals("A", dash.adListFirst.get(0).title);
        assertEquals("D", dash.adListFirst.get(1).title);
        assertEquals("G", dash.adListFirst.get(2).title);
        assertEquals("F", dash.adListThird.get(1).title);
    }

    @Test
    public void fewerThanThreeAdsShowTheFixedEntriesThatOpenTheStore() throws Exception {
        AppTestSupport.writeConfig(withAds("Notes", "Calculator"));
        DashActivity dash = startAndFetch();
        // Two ads are too few for the three flip groups, so the fixed entries show instead.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.ll_default_ads).getVisibility());
        assertEquals("Calculator", text(dash, R.id.txt_moreapps_2));
        click(dash, R.id.img_moreapps_2);
        assertEquals("market://details?id=org.example.calculator", shadowOf(dash).getNextStartedActivity().getData().toString());
        offline();
        click(dash, R.id.txt_moreapps_1);
        // Offline, the click only toasts, and the null next start shows that no store page opened.
        assertEquals(dash.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(dash).getNextStartedActivity());
    }

    @Test
    public void status3DisablesTheAccountUntilALaterAcceptedReply() throws Exception {
        AppTestSupport.writeConfig("{\"status\": 3}");
        DashActivity dash = startAndFetch();
        // A reply holding only status 3 makes the dash show this message, and its positive button
        // finishes the screen.
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No service available.", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dash.isFinishing());

        Activity again = AppTestSupport.launch().get();
        // A relaunch shows the dialog again before any new reply, from the stored disable flag.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertTrue(AppUtils.getBooleanPref(again, AdConfig.disableAccountKey, false));

        AppTestSupport.useDefaultConfig();
        // With a non-empty past date, startAndFetch's wait passes at once, so the wait below is
        // the one that waits for the accepted reply to clear the flag.
        AppUtils.putStringPref(again, "LAST_META_DATE", "01-01-2020");
        startAndFetch();
        assertTrue(AppTestSupport.idleUntil(() -> !AppUtils.getBooleanPref(again, AdConfig.disableAccountKey, true)));
    }

    @Test
    public void anAllFacebookRatioWithoutFacebookIdsFallsBackToGoogle() throws Exception {
        // Only the two ratio values are swapped; the stored prefs show the dash keeping every
        // request on google_ad_ratio.
        AppTestSupport.writeConfig(config().replace("\"googleRatio\": 100, \"facebookRatio\": 0", "\"googleRatio\": 0, \"facebookRatio\": 100"));
        DashActivity dash = startAndFetch();
        assertEquals(100, AppUtils.getIntPref(dash, "google_ad_ratio", 0));
        assertEquals(0, AppUtils.getIntPref(dash, "facebook_ad_ratio", -1));
    }

    @Test
    public void repliedGoogleIdsReachTheBannerAndInterstitialMadeAfterEachReply() throws Exception {
        for (String id : new String[]{"1", "2"}) {
            // Distinct ids in each round show that a later reply replaces the earlier ids.
            AppTestSupport.writeConfig(config().replace("\"googleAds\": {\"bannerId\": \"\", \"interstitialId\": \"\"}",
                    "\"googleAds\": {\"bannerId\": \"ca-app-pub-" + id + "/111\", \"interstitialId\": \"ca-app-pub-" + id + "/222\"}"));
            // Emptied so startAndFetch waits for this round's reply instead of passing on the
            // previous round's date.
            AppUtils.putStringPref(context(), "LAST_META_DATE", "");
            DashActivity dash = startAndFetch();
            // Cleared so the interstitial checked below is one made after this reply.
            BaseAdActivity.googleInterstitial = null;
            dash.loadGoogleInterstitial();
            // adUnitId is read by reflection from the banner view held by the application.
            assertEquals("ca-app-pub-" + id + "/111", ReflectionHelpers.getField(((MyApplication) dash.getApplication()).adView, "adUnitId"));
            assertEquals("ca-app-pub-" + id + "/222", ReflectionHelpers.getField(BaseAdActivity.googleInterstitial, "adUnitId"));
        }
    }

    @Test
    public void aNewerVersionPromptsForTheUpdate() throws Exception {
        AppTestSupport.writeConfig(config().replace("\"updateApp\": 0", "\"updateApp\": 2").replace("\"versionCode\": 1", "\"versionCode\": 99"));
        DashActivity dash = startAndFetch();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", title(update));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting opens the app's own store page, finishes the dash and records
        // isshowupdateDialog.
        assertEquals("market://details?id=com.ralrimex.hisab.kitab.book", shadowOf(dash).getNextStartedActivity().getData().toString());
        assertTrue(dash.isFinishing());
        assertTrue(AppUtils.getBooleanPref(dash, "isshowupdateDialog", false));
    }

    @Test
    public void rateUsShowsOnceTheOpenCountIsReached() throws Exception {
        // Counts are preset so this launch shows the rate-us dialog, which appears within 3 s.
        AppUtils.putIntPref(context(), "rate_us_count", 2);
        AppUtils.putIntPref(context(), "app_open_count", 1);
        DashActivity dash = (DashActivity) AppTestSupport.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(dash.rateUsDialog.isShowing());
        dash.rateUsDialog.findViewById(R.id.ll_rate).performClick();
        assertEquals("market://details?id=com.ralrimex.hisab.kitab.book", shadowOf(dash).getNextStartedActivity().getData().toString());
        assertEquals(-1, AppUtils.getIntPref(dash, "app_open_count", 0));
    }

    @Test
    public void shareAndPrivacyPolicy() throws Exception {
        Activity dash = AppTestSupport.launch().get();
        click(dash, R.id.share);
        Intent chooser = shadowOf(dash).getNextStartedActivity();
        // The share chooser wraps the send intent in EXTRA_INTENT, and its text carries the app's
        // store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ralrimex.hisab.kitab.book"));
        click(dash, R.id.tvpolicy);
        PrivacyPolicyActivity policy = AppTestSupport.next(dash, PrivacyPolicyActivity.class);
        assertEquals(AdConfig.privacyPolicyUrl, shadowOf((android.webkit.WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        // Offline, the policy item shows a No connection dialog instead of opening the policy
        // screen.
        offline();
        click(dash, R.id.tvpolicy);
        assertEquals("No connection", title((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        Activity dash = AppTestSupport.launch().get();
        dash.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(dash.isFinishing());
        // 4 s passes the 3 s window, so the next back only starts a new window; the one after it,
        // still inside the window, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        dash.onBackPressed();
        assertFalse(dash.isFinishing());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void menuAsksForPermissionsAndOpensOnceGranted() throws Exception {
        Activity dash = AppTestSupport.launch().get();
        click(dash, R.id.reminders);
        // Robolectric records a permission request as a started activity with this action and
        // keeps the requested names on the shadow.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dash).getNextStartedActivity().getAction());
        String[] asked = shadowOf(dash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        // Request code 1 with both permissions denied only shows the settings toast.
        dash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        AppTestSupport.grantAll();
        // After grantAll, the granted result opens KhatabookActivity straight from the callback.
        dash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(3, AppTestSupport.next(dash, KhatabookActivity.class).type);
    }
}

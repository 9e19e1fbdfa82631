/*
 * Robolectric tests of AppUtils and FileUtils helpers, all run through the application context and
 * its stored preferences. They cover saving and reloading the khatabook list, amount formatting,
 * choosing an ad network from two stored ratios, the day-based and flag-based rules for showing
 * ads, banner rotation counting and where report files are written. Each test writes preferences
 * with the putIntPref, putStringPref and putBooleanPref helpers and then reads the effect through
 * the method under test, so its results depend on the values it set.
 */
package com.ralrimex.hisab.kitab.book.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralrimex.hisab.kitab.book.model.KhatabookList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a Khatabook with only an id and a name set, the two fields the round trip checks.
     */
    private static KhatabookList.Khatabook book(String id, String name) {
        KhatabookList.Khatabook book = new KhatabookList.Khatabook();
        book.setId(id);
        book.setName(name);
        return book;
    }

    @Test
    public void theKhatabookListRoundTripsThroughTheStore() {
        // The store is expected to be empty before anything is saved.
        assertEquals(0, AppUtils.getKhatabookStore(context).loadKhatabooks().size());
        ArrayList<KhatabookList.Khatabook> books = new ArrayList<>();
        books.add(book("1_01", "Shop A"));
        books.add(book("2_11", "Shop B"));
        KhatabookList list = new KhatabookList();
        list.setKhatabooks(books);
        AppUtils.saveKhatabooks(context, list);
        // The list is loaded back through getKhatabookStore rather than read from the saved
        // object, so both order and fields must survive storage.
        ArrayList<KhatabookList.Khatabook> loaded = AppUtils.getKhatabookStore(context).loadKhatabooks();
        assertEquals(2, loaded.size());
        assertEquals("2_11", loaded.get(1).getId());
        assertEquals("Shop B", loaded.get(1).getName());
    }

    @Test
    public void amountsAreGroupedWithAtMostTwoDecimals() {
        // Commas group the thousands and at most two decimals are kept, with trailing zeros
        // dropped: 1250.0 gives 1,250 and 1234567.891 gives 1,234,567.89.
        assertEquals("1,250", AppUtils.formatAmount(1250.0));
        assertEquals("12.5", AppUtils.formatAmount(12.5));
        assertEquals("1,234,567.89", AppUtils.formatAmount(1234567.891));
        assertEquals("0", AppUtils.formatAmount(0));
    }

    private static Set<Integer> set(Integer... values) {
        return new HashSet<>(java.util.Arrays.asList(values));
    }

    /**
     * With a 50/50 split, the chance that 200 draws miss one network is 2 to the power -200, so
     * the set of results shows which networks can come up.
     */
    private Set<Integer> draws() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            seen.add(AppUtils.getRandomAd(context));
        }
        return seen;
    }

    @Test
    public void theAdNetworkIsDrawnByTheRatios() {
        // A draw returns 1 when only the google ratio is set and 2 when only the facebook ratio is
        // set.
        AppUtils.putIntPref(context, "google_ad_ratio", 100);
        AppUtils.putIntPref(context, "facebook_ad_ratio", 0);
        assertEquals(set(1), draws());
        AppUtils.putIntPref(context, "google_ad_ratio", 0);
        AppUtils.putIntPref(context, "facebook_ad_ratio", 100);
        assertEquals(set(2), draws());
        AppUtils.putIntPref(context, "google_ad_ratio", 50);
        AppUtils.putIntPref(context, "facebook_ad_ratio", 50);
        assertEquals(set(1, 2), draws());
        // With both ratios at 0, every draw is expected to be 1.
        AppUtils.putIntPref(context, "facebook_ad_ratio", 0);
        AppUtils.putIntPref(context, "google_ad_ratio", 0);
        assertEquals(set(1), draws());
    }

    @Test
    public void adsStartAfterTheSetDaysAndStopWhenDisabled() {
        long day = 24L * 3600 * 1000;
        // Stores today's date in dd-MM-yyyy form, so the result does not depend on the day the
        // test runs.
        AppUtils.putStringPref(context, "last_user_ad_update_date", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        assertTrue(AppUtils.isAdEnabled(context));
        AppUtils.putIntPref(context, "show_ad_after_days", 3);
        // With show_ad_after_days at 3 and the date set to today, ads are not active yet. Moving
        // the date back three days makes them active, so exactly 3 days is enough.
        assertFalse(AppUtils.isAdActive(context));
        AppUtils.putStringPref(context, "last_user_ad_update_date", AppUtils.formatDate(System.currentTimeMillis() - 3 * day, "dd-MM-yyyy"));
        assertTrue(AppUtils.isAdActive(context));
        AppUtils.putBooleanPref(context, AdConfig.disableAdKey, true);
        assertFalse(AppUtils.isAdEnabled(context));
        AppUtils.putBooleanPref(context, AdConfig.disableAdKey, false);
        // Either the disable-ad flag or the disable-account flag turns isAdEnabled off.
        AppUtils.putBooleanPref(context, AdConfig.disableAccountKey, true);
        assertFalse(AppUtils.isAdEnabled(context));
        // shouldShowAds stays true with the account flag set; only losing the network below turns
        // it false.
        assertTrue(AppUtils.shouldShowAds(context));
        // Clearing the active network in the shadow ConnectivityManager makes the device look
        // offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppUtils.shouldShowAds(context));
    }

    @Test
    public void theBannerRotatesOnceEveryRotatePositionCounts() {
        // Seven increments at a rotate_position of 3 are expected to allow exactly two rotations,
        // one for each full group of three.
        AppUtils.putIntPref(context, "rotate_position", 3);
        int rotations = 0;
        for (int i = 0; i < 7; i++) {
            AppUtils.incrementRotateCounter(context);
            rotations += AppUtils.canShowRotateAd(context) ? 1 : 0;
        }
        assertEquals(2, rotations);
    }

    @Test
    public void reportsGoToAFolderThatTheFileProviderServes() {
        // The path is expected to end in a separator, ready for a file name, to exist as a
        // directory and to sit under the app's external files folder.
        String dir = FileUtils.getReportDirectory(context);
        assertTrue(dir.endsWith(File.separator));
        assertTrue(new File(dir).isDirectory());
        assertTrue(dir.startsWith(context.getExternalFilesDir(null).getAbsolutePath()));
    }
}

/*
 * Robolectric tests of the ad gating around the dashboard's Khatabooks action. Whatever the flags
 * or the loaded interstitials, the tap must end in AddKhatabookActivity, and an interstitial only
 * delays that until it is closed. Each test starts from a fresh dashboard, with both static
 * interstitial slots cleared and all permissions granted. idle advances the main looper's clock so
 * that delayed tasks run, and counters are checked through the same preferences that AppUtils
 * writes.
 */
package com.ralrimex.hisab.kitab.book;

import static com.ralrimex.hisab.kitab.book.AppTestSupport.click;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.context;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrimex.hisab.kitab.book.utils.AdConfig;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity dash;

    @Before
    public void start() throws Exception {
        // The interstitial slots are static and outlive a test's activity, so they are cleared
        // before launch to keep the tests independent.
        BaseAdActivity.googleInterstitial = null;
        BaseAdActivity.facebookInterstitial = null;
        AppTestSupport.grantAll();
        dash = AppTestSupport.launch().get();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void everyGateStateLetsTheUserThrough() throws Exception {
        // The assertion below requires the dashboard to have created the Google interstitial
        // within one second of looper time.
        idle(1);
        assertTrue(BaseAdActivity.googleInterstitial != null);
        click(dash, R.id.khatabooks);
        next(dash, AddKhatabookActivity.class);

        // Each flag is switched on alone and then off again, so each case tests one gate.
        AppUtils.putBooleanPref(dash, AdConfig.disableAdKey, true);
        click(dash, R.id.khatabooks);
        next(dash, AddKhatabookActivity.class);

        AppUtils.putBooleanPref(dash, AdConfig.disableAdKey, false);
        AppUtils.putBooleanPref(dash, AdConfig.disableAccountKey, true);
        click(dash, R.id.khatabooks);
        next(dash, AddKhatabookActivity.class);

        AppUtils.putBooleanPref(dash, AdConfig.disableAccountKey, false);
        // With no interstitial at all, the tap must still open the next screen.
        BaseAdActivity.googleInterstitial = null;
        BaseAdActivity.facebookInterstitial = null;
        click(dash, R.id.khatabooks);
        next(dash, AddKhatabookActivity.class);
    }

    @Test
    public void aLoadedInterstitialShowsOnceTheCountIsReachedAndItsCloseProceeds() throws Exception {
        // With progress_ad_count at 2, the two share taps below bring the stored progress count to
        // 2. The Khatabooks tap after them then shows the filled interstitial instead of opening
        // the screen.
        AppUtils.putIntPref(dash, "progress_ad_count", 2);
        idle(1);
        BaseAdActivity.googleInterstitial.fill();
        click(dash, R.id.khatabooks);
        next(dash, AddKhatabookActivity.class);

        click(dash, R.id.share);
        click(dash, R.id.share);
        assertEquals(2, AppUtils.getIntPref(dash, "ad_counter_progress", 0));
        // Earlier starts are cleared so that the null check below sees only what this tap started.
        shadowOf(dash).clearNextStartedActivities();
        click(dash, R.id.khatabooks);
        idle(1);
        assertNull(shadowOf(dash).getNextStartedActivity());
        // The close must both open the pending screen and bring the stored progress count back to
        // 0.
        BaseAdActivity.googleInterstitial.close();
        next(dash, AddKhatabookActivity.class);
        assertEquals(0, AppUtils.getIntPref(dash, "ad_counter_progress", -1));
    }

    @Test
    public void aFacebookInterstitialAloneShowsAndItsCloseProceeds() throws Exception {
        // Only the Facebook slot is filled here, so the ad shown on the tap has to come from it.
        AppUtils.putIntPref(dash, "progress_ad_count", 0);
        idle(1);
        BaseAdActivity.facebookInterstitial.fill();
        click(dash, R.id.khatabooks);
        // Idling first shows that the tap does not open the screen on its own after a wait.
        idle(2);
        assertNull(shadowOf(dash).getNextStartedActivity());
        BaseAdActivity.facebookInterstitial.close();
        next(dash, AddKhatabookActivity.class);
    }

    @Test
    public void backPressesAndMenuTapsAreCounted() {
        click(dash, R.id.share);
        click(dash, R.id.khatabooks);
        AddKhatabookActivity add = next(dash, AddKhatabookActivity.class);
        add.onBackPressed();
        assertTrue(add.isFinishing());
        // Both counts are read from the store, so this also checks that they were saved by the
        // time the screen finishes.
        assertEquals(2, AppUtils.getIntPref(dash, "ad_counter_progress", 0));
        assertEquals(2, AppUtils.getIntPref(dash, "ad_counter", 0));
    }

    private LinearLayout bannerOfANewScreen() {
        click(dash, R.id.khatabooks);
        AddKhatabookActivity add = next(dash, AddKhatabookActivity.class);
        // Two seconds of looper time let the new screen's banner load finish or fail before it is
        // inspected.
        idle(2);
        return add.findViewById(R.id.adLayout);
    }

    @Test
    public void bannersStayHiddenWhileAdsAreOffOrNotYetActive() {
        AppUtils.putBooleanPref(dash, AdConfig.disableAdKey, true);
        assertEquals(View.GONE, bannerOfANewScreen().getVisibility());
        AppUtils.putBooleanPref(dash, AdConfig.disableAdKey, false);
        // A 5 day delay puts the ad start in the future, so isAdActive is false and the banner
        // stays hidden.
        AppUtils.putIntPref(dash, "show_ad_after_days", 5);
        assertEquals(View.GONE, bannerOfANewScreen().getVisibility());
    }

    @Test
    public void bannersThatLoadNoAdLeaveNoAdViewAttached() {
        // With no ad filled, the banner layout is hidden and nothing is left attached to it.
        LinearLayout shared = bannerOfANewScreen();
        assertEquals(View.GONE, shared.getVisibility());
        assertEquals(0, shared.getChildCount());

        // reload_ad_view gives each screen its own banner instead of a shared one. That banner
        // must leave no view behind either, and so must a Facebook banner once the ratios of 0 and
        // 100 send every draw to Facebook.
        AppUtils.putBooleanPref(dash, "reload_ad_view", true);
        LinearLayout own = bannerOfANewScreen();
        assertEquals(0, own.getChildCount());
        AppUtils.putIntPref(dash, "google_ad_ratio", 0);
        AppUtils.putIntPref(dash, "facebook_ad_ratio", 100);
        assertEquals(0, bannerOfANewScreen().getChildCount());
    }
}

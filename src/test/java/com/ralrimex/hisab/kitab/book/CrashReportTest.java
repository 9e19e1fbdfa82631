/*
 * Checks crash reporting against the local config server. An exception thrown on the main looper
 * must be written to the report store once and passed on once to the earlier default handler. A
 * stored config with no ad list must produce a new report from the dash.
 */
package com.ralrimex.hisab.kitab.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void anUncaughtExceptionIsReportedOnceThenHandedOnOnceAfterTwoDashes() throws Exception {
        final java.util.List<Throwable> handedOn = new java.util.ArrayList<>();
        // Installed before the launches so a handler the app sets during them can hand exceptions
        // on to this one; handedOn records what arrives.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        AppTestSupport.launch();
        // A second dash checks that starting the screen again doubles neither the report nor the
        // hand-on.
        AppTestSupport.launch();
        new Handler(Looper.getMainLooper()).post(() -> {
            // nanoTime keeps the message unique, since the reports file still holds every earlier
            // run's entries.
            throw new IllegalStateException("ledger crashed " + System.nanoTime());
        });
        try {
            shadowOf(Looper.getMainLooper()).idle();
            throw new AssertionError("the crash did not happen");
        } catch (IllegalStateException crash) {
            // What the runtime does with an exception that leaves the main looper.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(java.util.Collections.singletonList(crash), handedOn);
            String reports = AppTestSupport.reports();
            // Two pieces mean the message occurs exactly once: for example, "a MESSAGE : m b"
            // splits into "a " and " b".
            assertEquals(reports, 2, reports.split("MESSAGE : " + crash.getMessage()).length);
            assertTrue(reports, reports.contains("CLASS : " + DashActivity.class.getSimpleName())
                    && reports.contains("java.lang.IllegalStateException: " + crash.getMessage())
                    && reports.contains("at com.ralrimex.hisab.kitab.book.CrashReportTest"));
        } finally {
            // Cleared so later tests in this JVM do not keep the recording handler.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void aStoredConfigWithoutAnAdListIsReported() throws Exception {
        // Stores a reply with no adList and marks today as the last fetch date; the test then
        // waits for a new dash report that mentions a NullPointerException.
        AppUtils.putStringPref(AppTestSupport.context(), "updateappdata", "{\"status\": 1, \"data\": {\"updateApp\": 0}}");
        AppUtils.putStringPref(AppTestSupport.context(), "LAST_META_DATE", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        // Counted before launch because the shared file already holds earlier reports; with no
        // file yet the count starts at 1.
        int before = AppTestSupport.reports().split("CLASS : " + DashActivity.class.getName()).length;
        AppTestSupport.launch();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.reports().split("CLASS : " + DashActivity.class.getName()).length > before
                && AppTestSupport.reports().contains("java.lang.NullPointerException")));
    }
}

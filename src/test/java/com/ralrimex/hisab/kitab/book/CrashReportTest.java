package com.ralrimex.hisab.kitab.book;

import static org.junit.Assert.assertSame;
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
    public void anUncaughtExceptionIsReportedThenHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        AppTestSupport.launch();
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("ledger crashed " + System.nanoTime());
        });
        try {
            shadowOf(Looper.getMainLooper()).idle();
            throw new AssertionError("the crash did not happen");
        } catch (IllegalStateException crash) {
            // What the runtime does with an exception that leaves the main looper.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            String reports = AppTestSupport.reports();
            assertTrue(reports, reports.contains("MESSAGE : " + crash.getMessage())
                    && reports.contains("java.lang.IllegalStateException: " + crash.getMessage())
                    && reports.contains("at com.ralrimex.hisab.kitab.book.CrashReportTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void aStoredConfigWithoutAnAdListIsReported() throws Exception {
        AppUtils.putStringPref(AppTestSupport.context(), "updateappdata", "{\"status\": 1, \"data\": {\"updateApp\": 0}}");
        AppUtils.putStringPref(AppTestSupport.context(), "LAST_META_DATE", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        int before = AppTestSupport.reports().split("CLASS : " + DashActivity.class.getName()).length;
        AppTestSupport.launch();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.reports().split("CLASS : " + DashActivity.class.getName()).length > before
                && AppTestSupport.reports().contains("java.lang.NullPointerException")));
    }
}

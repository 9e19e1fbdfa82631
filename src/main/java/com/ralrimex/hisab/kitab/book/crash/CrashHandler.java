/*
 * Installed as an uncaught exception handler, it reports the crash through AppLogger under the
 * activity's class name, waits up to ten seconds for a marker task on AsyncTask's serial executor,
 * and then always passes the throwable on. It goes to the handler captured in the constructor or,
 * when there was none, to the thread's group.
 */
package com.ralrimex.hisab.kitab.book.crash;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralrimex.hisab.kitab.book.utils.AppLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reports an uncaught exception to the error endpoint once, then hands it on to the handler that
 * was in place before any CrashHandler, so the app ends as it would without one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A dash created again hands on to the handler that was in place before any CrashHandler.
        this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // Throwables that are not Exceptions, such as Errors, are wrapped so that reportError
            // always receives an Exception carrying the original as its cause.
            AppLogger.reportError(activity, activity.getClass().getSimpleName(),
                    throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
            // The report task runs on AsyncTask's serial executor: once this marker runs, the
            // report has been sent, before the process goes away.
            final CountDownLatch sent = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    sent.countDown();
                }
            });
            // The return value is ignored. After ten seconds without the marker the crash is still
            // handed on, and an interrupt falls into the catch below, where it is only logged.
            sent.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Reached whether or not reporting failed, so the process still ends the way the earlier
        // handler would end it.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        } else {
            thread.getThreadGroup().uncaughtException(thread, throwable);
        }
    }
}

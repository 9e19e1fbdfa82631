/*
 * logInfo, logException and logDebug have empty bodies, so calls through them print nothing.
 * reportError formats a stack trace with its tag and message and hands it to ErrorReportTask when
 * a network is available.
 */
package com.ralrimex.hisab.kitab.book.utils;

import android.content.Context;

import com.ralrimex.hisab.kitab.book.tasks.ErrorReportTask;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLogger {
    public static void logInfo(String tag, String logStatement) {
    }

    public static void logException(Exception e) {
    }

    public static void logDebug(String tag, String mesage) {
    }

    static public void reportError(final Context mContext, String tag, final Exception e) {

        // Without a network the report is dropped, not queued.
        if (!AppUtils.isNetworkAvailable(mContext)) {
            return;
        }


        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        e.printStackTrace(pw);
        String error = errors.toString();
        pw.close();

        error = "CLASS : " + tag + "<br>MESSAGE : " + e.getMessage() + "<br><br>" + error;
        new ErrorReportTask(mContext)
                .execute(new String[]{error});

    }
}

/*
 * Built on the calling thread, where it reads the server base and the package name. doInBackground
 * then sends one form-encoded POST with the package name and the first report string. It returns
 * the HTTP status code, or -1 after logging any failure.
 */
package com.ralrimex.hisab.kitab.book.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralrimex.hisab.kitab.book.R;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts an error report, in the background, to the error endpoint of the config server.
 */
public class ErrorReportTask extends AsyncTask<String, Void, Integer> {
    private final String url;
    private final String packageName;

    public ErrorReportTask(Context context) {
        url = context.getString(R.string.config_server_url) + "error_report";
        packageName = context.getPackageName();
    }

    @Override
    protected Integer doInBackground(String... reports) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String body = "package_name=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&error=" + URLEncoder.encode(reports[0], "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the response code completes the request. Both timeouts are 10 seconds, so a
            // stalled server yields -1 after roughly that long in the phase that stalls.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (Exception e) {
            AppLogger.logException(e);
            return -1;
        }
    }
}

/*
 * Builds the URL and the form parameters of the config request. The URL is the configured base
 * with app_config appended directly, so the setting has to end in a separator.
 */
package com.ralrimex.hisab.kitab.book.network;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.ralrimex.hisab.kitab.book.R;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

/**
 * The config request: the server address comes from the config_server_url setting.
 */
public class RequestHelper {

    public static String getUrl(Context context) {
        return context.getString(R.string.config_server_url) + "app_config";
    }

    public static RequestParams getParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        // Sent as the text of the installed version code, which is 0 when the package info cannot
        // be read.
        params.put("version_code", String.valueOf(AppUtils.getVersionCode(context)));
        return params;
    }
}

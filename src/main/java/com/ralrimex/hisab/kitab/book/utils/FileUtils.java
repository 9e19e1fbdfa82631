/*
 * Builds the directory that report PDFs are written to, and launches a viewer for one through a
 * content URI with a read grant, so another app can open a file the app keeps for itself.
 */
package com.ralrimex.hisab.kitab.book.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Where PDF reports are written, and opening one in a viewer through the app's FileProvider.
 */
public class FileUtils {
    private static final String REPORTS_FOLDER = "Reports";

    /**
     * The reports folder inside the app's external files (served by the FileProvider), created if
     * missing; the path ends in a separator so a file name can follow.
     */
    public static String getReportDirectory(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            // External storage can be unavailable, and reports then go under the internal files
            // directory.
            root = context.getFilesDir();
        }
        File dir = new File(root, REPORTS_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static void openFile(Context context, File file) throws IOException {
        // The canonical path is passed because the provider matches files against its configured
        // roots by path. The authority must match the provider declared for this package with the
        // .fileprovider suffix.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file.getCanonicalFile());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // NEW_TASK allows this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

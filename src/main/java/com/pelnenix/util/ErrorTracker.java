/*
 * Looks up the build sha stored under BUILD_SHA in the app's manifest meta-data. It returns null
 * when there is no meta-data, no such key, or the package cannot be found.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the build facts that the manifest carries for error reports.
 */
public class ErrorTracker {

    public static final String BUILD_SHA = "com.pelnenix.BUILD_SHA";

    /**
     * The build sha from the application's meta-data, or null when the manifest has none.
     */
    public static String loadBuildVersionFromBundle(Context context) {
        try {
            // GET_META_DATA is needed here, because without it metaData is left null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(BUILD_SHA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

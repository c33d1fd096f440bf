/*
 * Reads the build sha from the app's manifest meta-data.
 */
package com.pelnenix.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ErrorTracker {

    /**
     * @return the build sha from the application's "build_sha" meta-data, or null when the package is not found
     */
    public static String loadBuildVersionFromBundle(Context context) {
        try {
            // GET_META_DATA is needed for getApplicationInfo to load the manifest meta-data into
            // metaData.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("build_sha");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

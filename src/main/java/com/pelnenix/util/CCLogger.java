/*
 * Writes messages to the Android log at error priority under the given tag.
 */
package com.pelnenix.util;

import android.util.Log;

public class CCLogger {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

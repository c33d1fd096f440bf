/*
 * Starts the app by keeping the application context in a static field for code that has no Context
 * of its own, and puts a crash-saving handler in front of whatever default uncaught-exception
 * handler was set before.
 */
package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.CrashReporter;

/**
 * The app's start. Keeps the application context and saves a crash report for every uncaught
 * exception before handing it on to the handler that was installed before.
 */
public class ApplicationDelegate extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // Read before it is replaced, so the earlier handler still gets every crash after the
        // report has been written.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashReporter.getInstance().saveCrashReportToFile(throwable);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }
}

/*
 * Checks under Robolectric that the app runs ApplicationDelegate, that its static context is that
 * application, and that a crash on another thread is both saved to crash_report.txt and passed to
 * the previously installed handler.
 */
package com.pelnenix.bearing.client;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDelegateTest {

    @Test
    public void startsAndSavesUncaughtExceptionsBeforeHandingThemOn() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof ApplicationDelegate);
        assertSame(application, ApplicationDelegate.getContext());

        RuntimeException crash = new RuntimeException("crash");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join returns only once the thread has died, and the uncaught-exception handler has run
        // by then, so the file check below does not race it.
        thread.join();

        assertTrue(new File(application.getFilesDir(), "crash_report.txt").exists());
        // The handler installed before ApplicationDelegate's is Robolectric's, which logs it.
        assertSame(crash, ShadowLog.getLogsForTag("AndroidRuntime").get(0).throwable);
    }
}

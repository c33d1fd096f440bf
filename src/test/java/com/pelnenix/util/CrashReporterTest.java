/*
 * Checks the shared CrashReporter instance against the app's files directory, the "app"
 * preferences and the activities it starts. Saving writes crash_report.txt with header lines, an
 * event line when an event is selected, blank lines and then the exception. Sending starts a
 * chooser that wraps an email send intent. The email goes to support, or to the user's own display
 * email when the user is an app-level admin, and carries the report only when one exists.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final CrashReporter crashReporter = CrashReporter.getInstance();

    private String[] readReport() throws IOException {
        // split keeps empty strings between lines, so blank lines keep the index positions the
        // tests check.
        return Files.readString(new File(application.getFilesDir(), "crash_report.txt").toPath()).split("\n");
    }

    private Intent sendAndGetEmail() {
        crashReporter.sendCrashReportViaEmail();
        // The activity started is the chooser, and the email intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private void setPreference(String key, String value) {
        // commit writes synchronously, so the value is stored before the reporter reads it.
        application.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void saveWritesTheReportAndReplacesThePreviousOne() throws IOException {
        // No report has been saved yet in this test's files directory.
        assertFalse(crashReporter.crashReportExists());
        crashReporter.saveCrashReportToFile(new IllegalStateException("first"));
        crashReporter.saveCrashReportToFile(new IllegalStateException("second"));

        assertTrue(crashReporter.crashReportExists());
        String[] lines = readReport();
        assertTrue(lines[0].matches("CC App Crash Date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC"));
        assertEquals("CC App Oid: 0kHSB4q1ww", lines[1]);
        assertEquals("CC Build Environment: development", lines[2]);
        assertEquals("CC Build Sha: local", lines[3]);
        assertEquals("CC Release Version: 1.0", lines[4]);
        // No event is selected, so the blank lines follow at once.
        assertEquals("", lines[5]);
        // Index 8 holds the exception's toString with the second message only, since the second
        // save replaced the first file.
        assertEquals("java.lang.IllegalStateException: second", lines[8]);
        assertFalse(String.join("\n", lines).contains("first"));
    }

    @Test
    public void eventLineIsWrittenWhenAnEventIsSelected() throws IOException {
        setPreference("selected_event_oid", "event-7");
        crashReporter.saveCrashReportToFile(new IllegalStateException());

        // With an event selected, its line sits at index 5, where the first blank line would
        // otherwise be.
        assertEquals("CC Event Oid: event-7", readReport()[5]);
    }

    @Test
    public void sendStartsAChooserForAnEmailToSupportWithTheReportAttached() {
        crashReporter.saveCrashReportToFile(new IllegalStateException());
        Intent email = sendAndGetEmail();

        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"crash-reports@helpdesk.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Event App crash report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Here is the crash report from Event App.", email.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is a content URI for the saved file through the app's file provider, not
        // a plain file path.
        assertEquals(Uri.parse("content://com.pelnenix.app0kHSB4q1ww.file.provider/files/crash_report.txt"),
                email.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void adminAtAppLevelIsSentTheReportThemselves() {
        // The admin flag makes the reporter send to the user's own display email instead of the
        // support address.
        application.getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putBoolean("user_admin_at_app_level", true).commit();
        setPreference("user_display_email", "admin@example.com");

        assertArrayEquals(new String[]{"admin@example.com"}, sendAndGetEmail().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void nothingIsAttachedWithoutAReport() {
        // Nothing was saved, so the email still opens but has no stream extra.
        assertNull(sendAndGetEmail().getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void toastShowsWhenNoAppTakesTheChooser() {
        // With activity checking on, starting an intent that no installed activity resolves
        // throws. The reporter is expected to catch that and show a toast.
        shadowOf(application).checkActivities(true);
        crashReporter.sendCrashReportViaEmail();

        assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast());
    }
}

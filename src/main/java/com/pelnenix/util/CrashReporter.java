/*
 * Writes a plain-text crash report to a fixed file in the app's internal files directory and later
 * offers it through a send intent. saveCrashReportToFile replaces any earlier report with header
 * lines from app resources, build data and the selected event, followed by the stack trace.
 * crashReportExists and sendCrashReportViaEmail find the same file through getCrashFile, so a
 * caller can check for a saved report and then share it. All of them read the global context from
 * ApplicationDelegate, and the single instance is created lazily on the first getInstance call.
 */
package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CrashReporter {

    private static CrashReporter instance;

    public static CrashReporter getInstance(){
        if(instance == null){
            instance = new CrashReporter();
        }
        return instance;
    }

    public void saveCrashReportToFile(Throwable throwable){
        PrintWriter printWriter;

        // The pattern gives year, month, day, 24-hour time and zone name; with the zone set to UTC
        // below, every report is stamped in UTC whatever the device's time zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDate = "CC App Crash Date: " + dateFormat.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());

        String applicationOid = "CC App Oid: " + ApplicationDelegate.getContext().getString(R.string.cc_application_oid);

        String environment = "CC Build Environment: " + ApplicationDelegate.getContext().getString(R.string.cc_environment);

        String buildSha = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(ApplicationDelegate.getContext());

        String releaseVersion = "CC Release Version: " + ApplicationDelegate.getContext().getString(R.string.cc_release_version);

        // Built even when no event is selected, but written to the file below only when the
        // selected oid is non-empty.
        String eventOid = "CC Event Oid: " + Event.getSelectedEventOid();

        File file = getCrashFile();

        // Deleting first keeps only the newest crash in the file; parent directories are created
        // because PrintWriter cannot open a file in a missing directory.
        if (file.exists()) {
            file.delete();
        }

        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // An IOException from creating or opening the file abandons the report silently.
        try {
            file.createNewFile();
            printWriter = new PrintWriter(file);
            printWriter.println(currentDate);
            printWriter.println(applicationOid);
            printWriter.println(environment);
            printWriter.println(buildSha);
            printWriter.println(releaseVersion);
            if(!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                printWriter.println(eventOid);
            }
            // The string holds two line breaks and println adds a third, which separates the
            // header from the stack trace with blank lines.
            printWriter.println("\n\n");
            throwable.printStackTrace(printWriter);
            printWriter.close();
        } catch (IOException e) {
            // Do nothing.
        }
    }

    public boolean crashReportExists(){
        return getCrashFile().exists();
    }

    @NonNull
    private File getCrashFile() {
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    public void sendCrashReportViaEmail(){
        Context context = ApplicationDelegate.getContext();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped in one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmailRecipient()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getCrashReportEmailSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, getCrashReportEmailBody());
        // Lets the app that receives the intent read the attached content URI without holding its
        // own permission on the file provider.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File file = getCrashFile();
        // Without a saved report the chooser still opens, with subject and body but no attachment;
        // the authority must match a FileProvider declared by the app or getUriForFile throws.
        if (file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(
                    context, "com.pelnenix.app0kHSB4q1ww.file.provider", file);

            emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }

        try {
            // The chooser is started from the application context rather than an activity, so it
            // needs a new task. createChooser does not copy that flag from the email intent.
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.universal_action_chooser))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the send intent, so the exception does not
            // escape.
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * App-level admins receive the report themselves; everyone else sends it to support.
     * @return emailRecipient
     */
    protected String getEmailRecipient(){
        String emailRecipient;

        if(User.getInstance().isAdminAtAppLevel()){
            emailRecipient = User.getInstance().getDisplayEmail();
        }
        else{
            emailRecipient ="crash-reports@helpdesk.example";
        }

        return emailRecipient;
    }

    /**
     * Subject and body come from format string resources that take the app display name as their
     * argument.
     */
    protected String getCrashReportEmailSubject(){
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, appName);
    }

    protected String getCrashReportEmailBody(){
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, appName);
    }
}

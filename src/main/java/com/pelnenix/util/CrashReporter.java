/*
 * Keeps one crash report file, crash_report.txt in the app's files directory, which
 * saveCrashReportToFile overwrites with build and event details followed by a stack trace.
 * crashReportExists checks for that file. sendCrashReportViaEmail opens a send chooser with a
 * recipient, subject and body from the overridable getters, attaching the file through a
 * FileProvider URI when it exists. All three go through getCrashFile, so they agree on the path,
 * and every Context comes from ApplicationDelegate rather than from a caller.
 */
package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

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

    /**
     * Created lazily by getInstance and then reused.
     */
    private static CrashReporter instance;

    public static CrashReporter getInstance() {
        if(instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void saveCrashReportToFile(Throwable throwable) {
        // The timestamp is formatted and labelled in UTC, so reports from devices in different
        // time zones compare directly.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String crashDate = "CC App Crash Date: " + df.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
        String appOid = "CC App Oid: " + ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        String env = "CC Build Environment: " + ApplicationDelegate.getContext().getString(R.string.cc_environment);
        String sha = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(ApplicationDelegate.getContext());
        String versionNumber = "CC Release Version: " + ApplicationDelegate.getContext().getString(R.string.cc_release_version);
        // Built even when no event is selected, but written only when the selected event oid is
        // non-empty.
        String eventOid = "CC Event Oid: " + Event.getSelectedEventOid();

        File crashFile = getCrashFile();

        // Deleting first makes each report replace the previous one, so only the latest crash is
        // kept.
        if (crashFile.exists()) {
            crashFile.delete();
        }
        // Creates a missing parent directory so that createNewFile does not fail on it.
        if (null != crashFile.getParentFile() &&
                !crashFile.getParentFile().exists()) {
            crashFile.getParentFile().mkdirs();
        }
        try {
            crashFile.createNewFile();

            PrintWriter out = new PrintWriter(crashFile);
            out.println(crashDate);
            out.println(appOid);
            out.println(env);
            out.println(sha);
            out.println(versionNumber);
            if (!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                out.println(eventOid);
            }
            // println adds its own newline, so this writes three line breaks between the header
            // lines and the stack trace.
            out.println("\n\n");
            // printStackTrace also writes any chained causes to the same file.
            throwable.printStackTrace(out);
            out.close();
        } catch (IOException e) {
            // File Not Found or Access denied
        }

    }

    public boolean crashReportExists() {
        return getCrashFile().exists();
    }

    private File getCrashFile() {
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    public void sendCrashReportViaEmail() {
        Context context = ApplicationDelegate.getContext();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // EXTRA_EMAIL takes an array; here it holds the single address from getEmailRecipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getEmailRecipient() });
        intent.putExtra(Intent.EXTRA_SUBJECT, getCrashReportEmailSubject());
        intent.putExtra(Intent.EXTRA_TEXT, getCrashReportEmailBody());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // lets the receiving app read the attached file

        // The attachment is added only when a saved report exists; otherwise the chooser still
        // opens with just subject and body. The file must lie under a path configured for this
        // FileProvider authority, or getUriForFile throws IllegalArgumentException.
        File crashFile = getCrashFile();
        if (crashFile.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.pelnenix.appUt4SQcP0UQ.file.provider", crashFile));
        }

        try {
            // The chooser is started from the application context, not an Activity, so it needs its
            // own NEW_TASK flag: createChooser does not copy it from the inner intent.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.universal_action_chooser))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the send intent.
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Protected, like the subject and body getters, so a subclass can change the message.
     */
    protected String getEmailRecipient() {
        User currentUser = User.getInstance();
        // admins should receive crash reports, set address to be display email address
        if (currentUser.isAdminAtAppLevel()) {
            return User.getInstance().getDisplayEmail();
        }
        // everyone else sends crash reports to the support address
        return "crashreports@support.example";
    }

    protected String getCrashReportEmailSubject() {
        String appDisplayName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        // The app display name fills the format argument of the subject string resource.
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, appDisplayName);
    }

    protected String getCrashReportEmailBody() {
        String appDisplayName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        // Uses the same pattern as the subject, with the display name as the single format
        // argument of the body resource.
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, appDisplayName);
    }
}

/*
 * Tests CrashReporter end to end. An exception thrown on a real thread passes through
 * ApplicationDelegate's handler and leaves a report file, whose header lines and stack trace are
 * checked. Sending the report builds a chooser around a send intent, and its recipient and
 * attachment depend on the admin preference. A toast appears when no activity takes the email.
 * Preferences are set directly with the keys from Event and User.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uncaughtExceptionWritesReportWithSelectedEvent() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Event.SELECTED_EVENT_OID, "event1").commit();
        // No report exists before the first crash, so the file found afterwards was written by the
        // handler.
        assertFalse(CrashReporter.getInstance().crashReportExists());
        crash("first crash");
        // Two crashes show that the file is overwritten, not appended, since only the second
        // message survives.
        crash("second crash");
        assertTrue(CrashReporter.getInstance().crashReportExists());

        String report = report();
        String[] lines = report.split("\n");
        // The first line carries a UTC timestamp, matched by pattern because the time varies.
        assertTrue(lines[0].matches("CC App Crash Date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC"));
        assertArrayEquals(new String[]{"CC App Oid: Ut4SQcP0UQ", "CC Build Environment: development",
                "CC Build Sha: local", "CC Release Version: 1.0", "CC Event Oid: event1"},
                Arrays.copyOfRange(lines, 1, 6));
        assertTrue(report.contains("IllegalStateException: second crash"));
        assertFalse(report.contains("first crash"));
    }

    @Test
    public void reportLeavesOutEventLineWhenNoneIsSelected() throws Exception {
        crash("boom");
        String report = report();
        // With no selected event the event line is dropped entirely, so the release version runs
        // straight into the blank lines and the stack trace.
        assertTrue(report.contains("CC Release Version: 1.0\n\n\n\njava.lang.IllegalStateException: boom"));
        assertFalse(report.contains("CC Event Oid"));
    }

    @Test
    public void adminGetsReportAttached() throws Exception {
        // The admin flag and display email send the report to that address with the file attached.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(User.ADMIN_AT_APP_LEVEL, true)
                .putString(User.DISPLAY_EMAIL, "admin@example.com").commit();
        crash("boom");
        Intent send = sendReport();
        assertArrayEquals(new String[]{"admin@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bearing crash report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bearing stopped"));
        // The attachment is a content URI for crash_report.txt under the app's file provider, not
        // a file path.
        assertEquals(Uri.parse("content://com.pelnenix.appUt4SQcP0UQ.file.provider/files/crash_report.txt"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void othersWriteToSupportWithoutReport() {
        // With no admin flag, the recipient is the support address and nothing is attached.
        Intent send = sendReport();
        assertArrayEquals(new String[]{"crashreports@support.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void toastWhenNoAppTakesTheEmail() {
        // checkActivities makes Robolectric fail to start an activity that nothing resolves, so
        // the reporter's toast path runs.
        shadowOf(app).checkActivities(true);
        CrashReporter.getInstance().sendCrashReportViaEmail();
        assertEquals("No email app is installed.", ShadowToast.getTextOfLatestToast());
    }

    private String report() throws IOException {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "crash_report.txt").toPath()));
    }

    private Intent sendReport() {
        CrashReporter.getInstance().sendCrashReportViaEmail();
        // The reporter starts a chooser wrapping the send intent; both actions are checked before
        // the inner intent is returned.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static void crash(String message) throws InterruptedException {
        // An exception thrown on its own thread reaches the default uncaught handler installed by
        // ApplicationDelegate. join then waits, so the report is written before the test reads it.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }
}

/*
 * Records the application object as a process-wide context in onCreate and installs a default
 * uncaught-exception handler. That handler writes a crash report through CrashReporter and then
 * passes the same exception on to whichever handler was installed before.
 */
package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.CrashReporter;

/**
 * The app's Application: keeps the application context and saves a crash report on any uncaught
 * exception before handing it on.
 */
public class ApplicationDelegate extends Application {

    /**
     * Null until onCreate runs, so anything reading it earlier gets null.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // Captured before it is replaced, so the earlier handler still receives the exception once
        // the report is saved.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashReporter.getInstance().saveCrashReportToFile(throwable);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }
}

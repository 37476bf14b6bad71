package com.dalrevan.diamante.hmi.android.client.service;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash logger: writes each uncaught exception, with the time and its stack trace, to a new file in
 * dir, then hands it to the handler that was the default before, so the process still ends as
 * usual.
 */
public class DiamanteExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "DiamanteExceptionHandler";

    private final File dir;
    private final Thread.UncaughtExceptionHandler previous;

    public DiamanteExceptionHandler(File dir) {
        this.dir = dir;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Date now = new Date();
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".txt";
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, name)))) {
            out.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US).format(now));
            out.println("Thread: " + thread.getName());
            throwable.printStackTrace(out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write the crash log", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}

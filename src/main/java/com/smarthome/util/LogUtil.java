/*
 * Sends messages to Logcat under one tag. The e overloads also pass the text, or a throwable's
 * full stack trace, to writeFile. writeFile does nothing until setLogFilePath has set a folder,
 * and then appends one timestamped line to a file named for the current day.
 */
package com.smarthome.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Errors are also appended to a daily file in the log folder (relative to the
 * external storage) once setLogFilePath has named it.
 */
public class LogUtil {

    private static final String TAG = "Talk99";

    private static String logFilePath;

    public static void setLogFilePath(String path) {
        logFilePath = path;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null instead of throwing.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        writeFile(String.valueOf(msg));
    }

    public static void e(Throwable tr) {
        Log.e(TAG, "", tr);
        StringWriter writer = new StringWriter();
        // The stack trace is rendered into a string so the file gets the same detail as Logcat.
        tr.printStackTrace(new PrintWriter(writer));
        writeFile(writer.toString());
    }

    /**
     * Synchronized so that lines from different threads are appended whole. The folder is created
     * on first use; if it cannot be created, the message is dropped.
     */
    private static synchronized void writeFile(String msg) {
        if (logFilePath == null) {
            return;
        }
        FileWriter writer = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), logFilePath);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            Date now = new Date();
            // The writer opens the day's yyyyMMdd.log in append mode, so one file collects all of
            // that day's lines.
            File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + " " + msg + "\n");
        } catch (Exception e) {
            // Write failures only log a warning, and the caller never sees an exception.
            Log.w(TAG, "cannot write the log file: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

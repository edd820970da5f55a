/*
 * Static logging helpers: both log overloads send the tag and message to Log.d. doWriteLog appends
 * an entry to a text file in a directory on external storage, made of a UTC timestamp from now(),
 * the tag, the message and, when one is given, the throwable's stack trace.
 */
package com.zenbevel.newsreader.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class PersistentLogger {

    private static final boolean enabled = false;

    private static final String TAG = PersistentLogger.class.getName();

    public static void log(String tag, String message) {
        log(tag, message, null);
    }

    public static void log(String tag, String message, Throwable t) {
        Log.d(tag, message);
    }

    private static void doWriteLog(String tag, String message, Throwable t) throws IOException {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath(), "/newsreader.logs");
        // mkdirs is tried only when the directory is missing; if it still cannot be created, the
        // entry is dropped after a debug log instead of throwing.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(TAG, "Could not create directory");
            return;
        }

        File logFile = new File(dir, "MyLog.txt");

        // Append mode keeps earlier entries; try-with-resources closes the writer even when a
        // write throws, and the IOException passes to the caller.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.append("\n-----------------------------\n");
            writer.append(now());
            writer.append("\n");
            writer.append("Class_Function Name:-++-> ");
            writer.append(tag);
            writer.append("\nLog:-->");
            writer.append(message);
            writer.append("\n");
            if (t != null) {
                t.printStackTrace(new PrintWriter(writer));
                writer.append("\n");
            }


            writer.flush();
        }
    }

    private static String now() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // A formatter is built on each call, so no SimpleDateFormat, which is not thread-safe, is
        // shared between threads; the output has minute precision with a literal Z for UTC.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        df.setTimeZone(tz);

        return df.format(new Date());
    }

}

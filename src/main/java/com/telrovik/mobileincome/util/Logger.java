/*
 * Collects log lines in an in-memory buffer and appends them to a text file in external storage. i
 * and e tag each line with the caller's simple class name plus a level suffix. log flushes the
 * buffer to the file once it grows past a limit. writeLogToFile can also be called directly to
 * flush the buffer.
 */
package com.telrovik.mobileincome.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class Logger {

    /**
     * A size in bytes: once the file is larger than this, it is deleted and recreated empty before
     * the next append.
     */
    private static final int MAX_FILE_SIZE = 10000000;
    /**
     * A length in characters: once the buffer holds more than this, the next log call flushes it
     * first, so a line arriving at 1,000,001 buffered characters triggers the write.
     */
    private static final int MAX_LOG_LENGTH = 1000000;
    private static final String TAG_FORMAT = "AdCoins/%s";

    private static final boolean IS_ENABLED = false;

    public static final File LOG_FILE = new File(Environment.getExternalStorageDirectory(), "adcoins.log.txt");

    private static final StringBuffer logBuffer = new StringBuffer();

    private static String getTag(Class clazz) {
        return String.format(TAG_FORMAT, clazz.getSimpleName());
    }

    public static synchronized void writeLogToFile() {
        try {
            if (LOG_FILE.exists()) {
                if (LOG_FILE.length() > MAX_FILE_SIZE) {
                    LOG_FILE.delete();
                    LOG_FILE.createNewFile();
                }
            } else {
                LOG_FILE.createNewFile();
            }

            try (FileWriter fileWriter = new FileWriter(LOG_FILE, true)) {
                fileWriter.write(logBuffer.toString());

                fileWriter.flush();
            }
        } catch (IOException e) {
            Log.e("AdCoins", "Failed to write to file: " + e.getMessage());
        }
        // The buffer is cleared even when the write failed, so any lines that were not written are
        // dropped.
        logBuffer.setLength(0);
    }

    /**
     * It is synchronized on the class, like writeLogToFile, so a flush and an append cannot
     * interleave.
     */
    private static synchronized void log(String tag, String text) {
        if (logBuffer.length() > MAX_LOG_LENGTH) {
            writeLogToFile();
        }
        logBuffer.append(tag).append(": ").append(text).append("\n");
    }

    public static void i(Class clazz, String text) {
        String tag = getTag(clazz);
        log(tag + ".i", text);
    }

    public static void e(Class clazz, String text) {
        String tag = getTag(clazz);
        log(tag + ".e", text);
    }

    /**
     * Each pair becomes "key => value;" in key-set iteration order, so {a=1} gives "a => 1;", and
     * an empty map gives an empty string.
     */
    public static String mapToString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb
                .append(key)
                .append(" => ")
                .append(params.get(key))
                .append(";");
        }
        return sb.toString();
    }

}

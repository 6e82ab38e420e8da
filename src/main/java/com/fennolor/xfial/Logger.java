/*
 * Static logging helpers that take a tag and a message; logException also passes the throwable to
 * Log.e so its stack trace is printed.
 */
package com.fennolor.xfial;

import android.util.Log;

/**
 * Only exception and error output reaches the Android log; the other levels are silent.
 */
public class Logger {
    /**
     * Callers still evaluate their arguments, so message concatenation runs even though nothing is
     * written.
     */
    public static void logDebug(String tag, String content)
    {
    }

    public static void logException(String tag, String content, Throwable tr)
    {
        Log.e(tag, content, tr);
    }

    public static void logVerbose(String tag, String content)
    {
    }

    public static void logInfo(String tag, String content)
    {
    }

    public static void logNotice(String tag, String content)
    {
    }

    public static void logWarning(String tag, String content)
    {
    }

    public static void logTrace(String tag, String content)
    {
    }

    public static void logWtf(String tag, String content)
    {
    }

    public static void logFatal(String tag, String content)
    {
    }

    /**
     * Writes at error priority with no throwable attached.
     */
    public static void logError(String tag, String content)
    {
        Log.e(tag, content);
    }
}

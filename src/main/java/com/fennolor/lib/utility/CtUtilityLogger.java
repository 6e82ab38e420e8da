/*
 * Static wrappers for the six Log levels from verbose to wtf, each in two forms, with and without
 * a Throwable, that pass tag, message and throwable on to Log unchanged.
 */
package com.fennolor.lib.utility;

import android.util.Log;

/**
 * The libraries' logger: every call goes to android.util.Log with the caller's tag.
 */
public final class CtUtilityLogger {

    /**
     * Private, so the class is never instantiated and is used only through its static methods.
     */
    private CtUtilityLogger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Log appends the throwable's stack trace after the message.
     */
    public static void v(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * Log.wtf reports a condition that should never happen, and depending on system settings it
     * can end the process.
     */
    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        Log.wtf(tag, msg, tr);
    }
}

/*
 * Routes the framework's logging to android.util.Log: each static method passes its tag, message
 * and any Throwable straight to the method of the same level and adds nothing.
 */
package com.sysafen.enhance;

/**
 * The framework's log, written to android.util.Log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    /**
     * Log.wtf marks a condition that should never occur, and depending on system settings Android
     * may end the process.
     */
    public static void wtf(String tag, String message) {
        android.util.Log.wtf(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}

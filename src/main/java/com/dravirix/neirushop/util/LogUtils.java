/*
 * Wraps android.util.Log. Info messages are written only while DEBUG is true and the message is
 * non-null; error messages are always written. One-argument forms use the shared TAG.
 */
package com.dravirix.neirushop.util;

import android.util.Log;

public class LogUtils {

    private static boolean DEBUG = true;

    public static String TAG = "neiru";

    public static void i(String msg) {
        if (msg != null && DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (msg != null && DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        // The exception message is appended with no separator.
        Log.e(TAG, msg + tr.getMessage());
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

}

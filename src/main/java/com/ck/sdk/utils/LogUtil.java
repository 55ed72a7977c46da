package com.ck.sdk.utils;

import android.util.Log;

/**
 * The SDK's logging, on android.util.Log.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Info log of any object, tagged with the thread it is called on.
     */
    public static void iT(String tag, Object msg) {
        // The thread name shows whether a call ran on the UI thread or a worker. A null msg prints
        // as "null".
        Log.i(tag, "[" + Thread.currentThread().getName() + "] " + msg);
    }
}

/*
 * Thin pass-throughs to android.util.Log at four levels, so all of the SDK's logging goes through
 * one class.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.util.Log;

public class LogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}

package com.ap.android.trunk.sdk.core;

import android.content.Context;

/**
 * Holds what every part of the SDK shares: the application context, and the app and channel ids
 * that APSDK.init was given.
 */
public class APCore {
    private static Context context;
    static String appID;
    static String channelID;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppID() {
        return appID;
    }

    public static String getChannelID(Context ctx) {
        return channelID;
    }
}

package com.ap.android.trunk.sdk.core;

import android.app.Application;

/**
 * The application class for games using the SDK: it hands its context to APCore at start.
 */
public class APApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        APCore.setContext(this);
    }
}

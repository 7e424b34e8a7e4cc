/*
 * Base for ad plugins; create must come first, because it stores the listener to which later load,
 * show and destroy failures are reported. Each public call catches an Exception from its real*
 * hook, logs it under the plugin's class name and forwards e.toString() as onAdFail.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.app.Activity;

import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Map;

/**
 * A full screen ad plugin. The public calls wrap the plugin's real* methods, and an exception
 * thrown by the plugin reaches the listener as onAdFail. AdVideo and AdBanner build on it.
 */
public abstract class AdInterstitial {
    private static final String TAG = "AdPlugin";
    private AdListener listener;

    public abstract void initPlugin();

    protected abstract void realCreate(Activity activity, String info, AdListener listener) throws Exception;

    protected abstract void realLoadAd(Map<String, Object> settings) throws Exception;

    /**
     * Optional hooks: a plugin that does not override them does nothing on show or destroy.
     */
    protected void realShowAd() throws Exception {
    }

    protected void realDestroy() throws Exception {
    }

    public void create(Activity activity, String info, AdListener listener) {
        // Stored before realCreate runs, so an exception from realCreate itself already has a
        // listener to reach.
        this.listener = listener;
        try {
            realCreate(activity, info, listener);
        } catch (Exception e) {
            fail(e);
        }
    }

    public void loadAd(Map<String, Object> settings) {
        try {
            realLoadAd(settings);
        } catch (Exception e) {
            fail(e);
        }
    }

    public void showAd() {
        try {
            realShowAd();
        } catch (Exception e) {
            fail(e);
        }
    }

    public void destroyAd() {
        try {
            realDestroy();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        LogUtils.w(TAG, getClass().getSimpleName() + " failed: " + e);
        // Before create there is no listener, and the failure is only logged.
        if (listener != null) {
            listener.onAdFail(e.toString());
        }
    }
}

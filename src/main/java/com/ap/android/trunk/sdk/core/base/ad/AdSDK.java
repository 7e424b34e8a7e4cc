package com.ap.android.trunk.sdk.core.base.ad;

import android.content.Context;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad SDK plugin: set up once, with the settings the config keeps under its key prefix.
 */
public abstract class AdSDK {
    private static final String TAG = "AdSDK";

    protected abstract String getKeyPrefix();

    public abstract void realInit(Map<String, Object> settings) throws Exception;

    public abstract boolean isSDKAvaliable(Context ctx);

    /**
     * Hands the entry under getKeyPrefix() to realInit, only when the SDK is present. A plugin's
     * exception is logged and does not stop the caller.
     */
    @SuppressWarnings("unchecked")
    public void init(Map<String, Object> settings) {
        if (!isSDKAvaliable(APCore.getContext())) {
            LogUtils.w(TAG, getKeyPrefix() + " sdk is not available, init skipped.");
            return;
        }
        Object own = settings.get(getKeyPrefix());
        try {
            realInit(own instanceof Map ? (Map<String, Object>) own : new HashMap<String, Object>());
        } catch (Exception e) {
            LogUtils.w(TAG, getKeyPrefix() + " sdk init failed: " + e);
        }
    }
}

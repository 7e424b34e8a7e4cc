/*
 * Turns a platform name into plugin objects by reflection, so a plugin becomes usable just by
 * being on the classpath. SDK objects are cached per platform. Ad objects are created anew and get
 * initPlugin on every request.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the ad plugins by name: platform "facebook" is served by
 * com.ap.android.trunk.sdk.ad.facebook.FacebookSDK, FacebookAdInterstitial, FacebookAdVideo and
 * FacebookAdBanner. A plugin that is not in the build gives null.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static final String PLUGIN_PACKAGE = "com.ap.android.trunk.sdk.ad.";
    private static final AdManager instance = new AdManager();
    private final Map<String, AdSDK> sdks = new HashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * One SDK object per platform, so it is initialised once.
     */
    public synchronized AdSDK getAdSDK(String platform) {
        // A null result is cached too, so a missing plugin is looked up only once.
        if (!sdks.containsKey(platform)) {
            sdks.put(platform, newPlugin(platform, "SDK", AdSDK.class));
        }
        return sdks.get(platform);
    }

    public AdInterstitial getAdInterstitial(String platform) {
        return initPlugin(newPlugin(platform, "AdInterstitial", AdInterstitial.class));
    }

    public AdVideo getAdVideo(String platform) {
        return initPlugin(newPlugin(platform, "AdVideo", AdVideo.class));
    }

    public AdBanner getAdBanner(String platform) {
        return initPlugin(newPlugin(platform, "AdBanner", AdBanner.class));
    }

    /**
     * Runs the plugin's own setup before handing it out; null passes through.
     */
    private static <T extends AdInterstitial> T initPlugin(T plugin) {
        if (plugin != null) {
            plugin.initPlugin();
        }
        return plugin;
    }

    private static <T> T newPlugin(String platform, String suffix, Class<T> type) {
        // Upper-cases the first letter: "tt" with suffix "SDK" gives
        // com.ap.android.trunk.sdk.ad.tt.TtSDK. platform must be non-empty, since charAt(0) runs
        // outside the try.
        String className = PLUGIN_PACKAGE + platform + "." + Character.toUpperCase(platform.charAt(0))
                + platform.substring(1) + suffix;
        try {
            // Needs an accessible no-argument constructor; a missing class, a failing constructor
            // or a class of the wrong type each end in null.
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            LogUtils.i(TAG, "no plugin " + className + ": " + e);
            return null;
        }
    }
}

package com.ap.android.trunk.sdk.core;

import android.app.Activity;

import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdSDK;

import java.util.Map;

/**
 * SDK 入口
 */
public class APSDK {

    /**
     * Stores the ids, loads the config and initialises every ad SDK plugin that the config gives
     * settings for. A plugin that is not in the build is skipped.
     */
    public static void init(Activity activity, String appID, String channelID) {
        APCore.setContext(activity.getApplicationContext());
        APCore.appID = appID;
        APCore.channelID = channelID;
        ADConfig.init(activity);
        Map<String, Object> settings = ADConfig.getMap("ad_sdk_settings");
        for (String platform : settings.keySet()) {
            AdSDK sdk = AdManager.getInstance().getAdSDK(platform);
            if (sdk != null) {
                sdk.init(settings);
            }
        }
    }
}

/*
 * Plugs the Facebook Audience Network library into the core AdSDK. realInit starts the library's
 * initialization with the core application context and only logs the outcome. isSDKAvaliable
 * reports whether the library's entry class can be found.
 */
package com.ap.android.trunk.sdk.ad.facebook;

import android.content.Context;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdSDK;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.facebook.ads.AudienceNetworkAds;

import java.util.Map;

public class FacebookSDK extends AdSDK {
    @Override
    protected String getKeyPrefix() {
        return "facebook";
    }

    @Override
    public void realInit(Map<String, Object> settings) throws Exception {
        // The outcome arrives later on the init listener, and a failed result is only logged, so
        // realInit itself returns normally.
        AudienceNetworkAds
                .buildInitSettings(APCore.getContext())
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                        LogUtils.v("AD_FACEBOOK", "init → status：" + initResult.isSuccess() + ", msg:" + initResult.getMessage());
                    }
                })
                .initialize();
    }

    @Override
    public boolean isSDKAvaliable(Context ctx) {
        // The check is a class lookup by name, so the context argument plays no part in the
        // answer.
        return CoreUtils.isClassExist("com.facebook.ads.AudienceNetworkAds");
    }
}

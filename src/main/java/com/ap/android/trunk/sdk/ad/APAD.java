package com.ap.android.trunk.sdk.ad;

import com.ap.android.trunk.sdk.ad.utils.ADConfig;

public class APAD {

    /**
     * Whether an ad's download may start at once on a mobile network, as the config says.
     */
    public static boolean isMobileNetworkDirectlyDownload() {
        return ADConfig.getBoolean("mobile_network_directly_download");
    }
}

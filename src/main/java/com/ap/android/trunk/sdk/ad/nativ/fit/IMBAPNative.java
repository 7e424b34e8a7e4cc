package com.ap.android.trunk.sdk.ad.nativ.fit;

import android.app.Activity;

import com.ap.android.trunk.sdk.ad.APBaseAD;

/**
 * Wraps a third-party native SDK that this build does not ship; its load reports that.
 */
public class IMBAPNative extends APNativeBase {

    public IMBAPNative(Activity activity, APBaseAD.ADType adType, APBaseAD.ADInfo adInfo, String platformSlotID,
              String slotID, APNativeFitListener listener) {
        super(activity, adType, adInfo, platformSlotID, slotID, listener);
    }
}

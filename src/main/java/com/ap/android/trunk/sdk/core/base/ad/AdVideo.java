package com.ap.android.trunk.sdk.core.base.ad;

/**
 * A rewarded video plugin: a full screen ad that also tells whether it can be shown now.
 */
public abstract class AdVideo extends AdInterstitial {

    protected abstract boolean realIsReady();

    public boolean isReady() {
        try {
            return realIsReady();
        } catch (Exception e) {
            return false;
        }
    }
}

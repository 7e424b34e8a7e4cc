package com.ap.android.trunk.sdk.core.base.ad;

import android.view.View;

/**
 * A banner plugin: loaded like the other plugins, shown by adding its view to a container.
 */
public abstract class AdBanner extends AdInterstitial {

    protected abstract View realGetView();

    public View getView() {
        try {
            return realGetView();
        } catch (Exception e) {
            return null;
        }
    }
}

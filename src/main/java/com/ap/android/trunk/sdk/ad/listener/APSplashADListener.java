/*
 * Splash slot callbacks: present, click, dismiss, and failure with its error, each given the ad
 * and slot ID.
 */
package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.APBaseAD;

public interface APSplashADListener {

    void dismiss(APBaseAD ad, String slotID);

    void present(APBaseAD ad, String slotID);

    void clicked(APBaseAD ad, String slotID);

    void failed(APBaseAD ad, String error, String slotID);
}

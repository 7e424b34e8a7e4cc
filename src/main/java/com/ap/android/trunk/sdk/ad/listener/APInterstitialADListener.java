/*
 * Interstitial slot callbacks, each given the ad and slot ID: load success or failure, show, show
 * failure with its error, click and close.
 */
package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.APBaseAD;

public interface APInterstitialADListener {

    void success(APBaseAD ad, String slotID);

    void fail(APBaseAD ad, String error, String slotID);

    void close(APBaseAD ad, String slotID);

    void click(APBaseAD ad, String slotID);

    void showFailed(APBaseAD ad, String slotID, String error);

    void show(APBaseAD ad, String slotID);
}

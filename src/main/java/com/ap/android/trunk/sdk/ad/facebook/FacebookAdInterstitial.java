/*
 * Adapts the Facebook Audience Network interstitial to the core AdInterstitial lifecycle.
 * realCreate builds an InterstitialAd for the given info string and registers a listener;
 * realLoadAd then starts a load, realShowAd displays the ad and realDestroy releases it. Each SDK
 * event the listener forwards becomes a numeric code passed to the caller's AdListener, and the
 * SDK error message is the only payload. All of these methods share the single interstitialAd
 * field, so realCreate must run before any of the others.
 */
package com.ap.android.trunk.sdk.ad.facebook;

import android.app.Activity;

import com.ap.android.trunk.sdk.core.base.ad.AdInterstitial;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Map;

/**
 * Facebook 插屏广告实现类
 */

public class FacebookAdInterstitial extends AdInterstitial {

    private static final String TAG = "AD_FACEBOOK";
    /**
     * Assigned only in realCreate and null until then, so load, show and destroy depend on create
     * having run first.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void initPlugin() {
        LogUtils.v(TAG, "FacebookAdInterstitial::initPlugin() -> loading success...");
    }

    @Override
    protected void realCreate(final Activity activity, String info, final AdListener listener) throws Exception {
        LogUtils.v(TAG, "FacebookAdInterstitial::create() -> info : " + info);
        // The info string is passed to the SDK as the placement identifier, and the new instance
        // replaces whatever the field held.
        interstitialAd = new InterstitialAd(activity, info);
        // Events map to codes as follows: displayed 10001, dismissed 10006, error 10002 with the
        // message, loaded 10000 and clicked 10005.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LogUtils.v(TAG, "FacebookAdInterstitial::create() -> onInterstitialDisplayed()");
                listener.onCallback(10001, null);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Callbacks from an ad object other than the current field are ignored. This check
                // guards dismiss, error and load, but not display or click.
                if (ad == interstitialAd) {
                    LogUtils.v(TAG, "FacebookAdInterstitial::create() -> onInterstitialDismissed()");
                    listener.onCallback(10006, null);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (ad == interstitialAd) {
                    LogUtils.v(TAG, "FacebookAdInterstitial::create() -> onError(code,errMsg) --> code : " + adError.getErrorCode() + ", errMsg : " + adError.getErrorMessage());
                    listener.onCallback(10002, adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad == interstitialAd) {
                    LogUtils.v(TAG, "FacebookAdInterstitial::create() -> onAdLoaded()");
                    listener.onCallback(10000, null);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtils.v(TAG, "FacebookAdInterstitial::create() -> onAdClicked()");
                listener.onCallback(10005, null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtils.v(TAG, "FacebookAdInterstitial::create() -> onLoggingImpression()");
            }
        });
    }

    @Override
    protected void realLoadAd(Map<String, Object> settings) throws Exception {
        LogUtils.v(TAG, "FacebookAdInterstitial::loadAd()");
        interstitialAd.loadAd();
    }

    @Override
    protected void realShowAd() throws Exception {
        super.realShowAd();
        LogUtils.v(TAG, "FacebookAdInterstitial::showAd()");
        interstitialAd.show();
    }

    @Override
    protected void realDestroy() throws Exception {
        super.realDestroy();
        interstitialAd.destroy();
    }
}

/*
 * Adapts the Facebook Audience Network rewarded video to the core AdVideo lifecycle. realCreate
 * builds a RewardedVideoAd for the info string and wires its listener, and realLoadAd,
 * realIsReady, realShowAd and realDestroy all then act on that same instance. SDK callbacks become
 * numeric codes for the caller's AdListener, and the error message is the only payload. Unlike the
 * interstitial adapter, these callbacks do not compare the firing ad with the field.
 */
package com.ap.android.trunk.sdk.ad.facebook;

import android.app.Activity;

import com.ap.android.trunk.sdk.core.base.ad.AdVideo;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.Map;

/**
 * Facebook 激励视频广告实现类
 */

public class FacebookAdVideo extends AdVideo {
    private static final String TAG = "AD_FACEBOOK";
    /**
     * Assigned in realCreate, which must precede every other method here because each one
     * dereferences it.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Starts false and becomes true in the completion callback, and this class never sets it back.
     */
    private boolean isComplete = false;

    @Override
    protected boolean realIsReady() {
        LogUtils.v(TAG, "FacebookAdVideo::isReady() -> isAdLoaded : " + rewardedVideoAd.isAdLoaded() + ", isAdInvalidated : " + rewardedVideoAd.isAdInvalidated());
        // Ready needs both conditions: loaded true with invalidated false gives true, while loaded
        // true with invalidated true gives false.
        return rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated();
    }

    @Override
    protected void realShowAd() throws Exception {
        super.realShowAd();
        LogUtils.v(TAG, "FacebookAdVideo::showAd()");
        rewardedVideoAd.show();
    }

    @Override
    protected void realCreate(Activity activity, String info, final AdListener listener) throws Exception {
        LogUtils.v(TAG, "FacebookAdVideo::create() -> info : " + info);
        rewardedVideoAd = new RewardedVideoAd(activity, info);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                LogUtils.v(TAG, "FacebookAdVideo::create() -> onRewardedVideoCompleted() ");
                // The flag is set before the listener hears code 10007, so anything the listener
                // triggers already sees the completion.
                isComplete = true;
                listener.onCallback(10007, null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtils.v(TAG, "FacebookAdVideo::create() -> onLoggingImpression() ");
            }

            @Override
            public void onRewardedVideoClosed() {
                LogUtils.v(TAG, "FacebookAdVideo::create() -> onRewardedVideoClosed() ");
                // Closing reports 10006, the same code the interstitial uses for dismissal, so
                // callers handle both the same way.
                listener.onCallback(10006, null);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtils.v(TAG, "FacebookAdVideo::create() -> onError(code,errMsg) --> code : " + adError.getErrorCode() + ", errMsg : " + adError.getErrorMessage());
                // The error code itself is only logged, and the listener receives just the message
                // text.
                listener.onCallback(10002, adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtils.v(TAG, "FacebookAdVideo::create() -> onAdLoaded() ");
                listener.onCallback(10000, null);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtils.v(TAG, "FacebookAdVideo::create() -> onAdClicked() ");
                listener.onCallback(10005, null);
            }
        });
    }

    @Override
    protected void realLoadAd(Map<String, Object> settings) throws Exception {
        LogUtils.v(TAG, "FacebookAdVideo::loadAd()");
        rewardedVideoAd.loadAd();
    }

    @Override
    public void initPlugin() {
        LogUtils.v(TAG, "FacebookAdVideo::initPlugin()");
    }

    @Override
    protected void realDestroy() throws Exception {
        super.realDestroy();
        LogUtils.v(TAG, "FacebookAdVideo::destroyAd()");
        rewardedVideoAd.destroy();
    }
}

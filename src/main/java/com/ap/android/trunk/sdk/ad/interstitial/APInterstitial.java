/*
 * Interstitial slot on top of APBaseAD. loadInterstitial starts a round, and loadPlatformAd
 * creates one AdInterstitial per platform from AdManager, mapping its ready, present, fail, click
 * and dismiss callbacks to the base's adLoaded, adShown, adLoadFailed, adClicked and adClose.
 * showAd takes a weighted pick from loadedAds, and onDestroy destroys every ad still held,
 * including the last one shown.
 */
package com.ap.android.trunk.sdk.ad.interstitial;

import android.app.Activity;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.listener.APInterstitialADListener;
import com.ap.android.trunk.sdk.ad.listener.AdListenerDispatcher;
import com.ap.android.trunk.sdk.core.base.ad.AdInterstitial;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插屏广告
 */
public class APInterstitial extends APBaseAD {
    /**
     * Passed to every platform's loadAd, so setPreferImageSize must come before loadInterstitial
     * to affect that round.
     */
    private final Map<String, Object> loadSettings = new HashMap<>();
    private ADResult shownAd;

    public APInterstitial(Activity activity, String slotID, APInterstitialADListener listener) {
        super(activity, slotID, ADType.AD_TYPE_INTERSTITIAL.value, "ad_interstitial_retry_count",
                "ad_interstitial_retry_interval", "ad_interstitial", new AdListenerDispatcher(null, listener, null));
    }

    /**
     * The image size, in px, the platforms are asked to prefer.
     */
    public void setPreferImageSize(int width, int height) {
        loadSettings.put("prefer_image_width", width);
        loadSettings.put("prefer_image_height", height);
    }

    public void loadInterstitial() {
        startLoad();
        // The request event is logged after startLoad, so a failure reported synchronously is
        // notified before it.
        reportSlotEvent(ADEventForSlot.AD_EVENT_REQUEST);
    }

    public boolean isReady() {
        // True while at least one loaded ad has not been shown yet, because each showAd removes
        // one from loadedAds.
        return !loadedAds.isEmpty();
    }

    @Override
    public List<String> getPlatforms() {
        // Only this single platform key can load; any other platform in the slot's config fails at
        // once in startLoad.
        return Collections.singletonList("facebook");
    }

    @Override
    public void loadPlatformAd(final String key, final ADInfo adInfo) {
        // The round's stamp is captured now, so callbacks that arrive after a new round began are
        // dropped by the base.
        final long timeStamp = loadTimestamp;
        final AdInterstitial ad = AdManager.getInstance().getAdInterstitial(key);
        // The same result object serves the ready, present and click callbacks; a failure builds
        // its own result with a null ad.
        final ADResult loaded = new ADResult(adInfo.weight, key, ad, timeStamp, adInfo);
        ad.create(activity, adInfo.slotId, new AdListener() {
            @Override
            public void onAdReady() {
                adLoaded(loaded);
            }

            @Override
            public void onAdPresent() {
                adShown(loaded);
            }

            @Override
            public void onAdFail(String message) {
                adLoadFailed(new ADResult(adInfo.weight, key, null, timeStamp, adInfo), message);
            }

            @Override
            public void onAdClick() {
                adClicked(loaded);
            }

            @Override
            public void onAdDismissed() {
                adClose();
            }
        });
        ad.loadAd(loadSettings);
    }

    /**
     * Shows a loaded ad once; with none loaded, the listener hears a show failure.
     */
    @Override
    public void showAd() {
        ADResult ad = chooseAd();
        if (ad == null) {
            listenerHolder.notifyShowFailed(this, getSlotID(), "no interstitial ad is loaded.");
            return;
        }
        reportAdEvent(ad.platform, ad.adInfo.slotId, ADEvent.AD_EVENT_IMPRESSION);
        // Kept because chooseAd removed the ad from loadedAds; onDestroy adds it back so it is
        // destroyed too.
        shownAd = ad;
        ((AdInterstitial) ad.ad).showAd();
    }

    @Override
    public void onDestroy() {
        // super runs first, so retries and lifecycle forwarding stop before the ads are destroyed
        // and the list is emptied.
        super.onDestroy();
        if (shownAd != null) {
            loadedAds.add(shownAd);
        }
        for (ADResult result : loadedAds) {
            ((AdInterstitial) result.ad).destroyAd();
        }
        loadedAds.clear();
    }
}

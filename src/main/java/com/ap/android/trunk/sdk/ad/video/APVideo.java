/*
 * Keeps one rewarded video alive across activities through static state. setActivity replaces the
 * instance and begins a load round; showVideoAD plays one loaded ad; each dismissal destroys the
 * played plugin and starts a new round. The listener lives in a static field, so it outlasts
 * instance changes and is copied into each new instance. completed is set by the plugin's
 * completion code and read on dismissal to tell a full watch from a skip.
 */
package com.ap.android.trunk.sdk.ad.video;

import android.app.Activity;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.listener.APIncentivizedADListener;
import com.ap.android.trunk.sdk.ad.listener.AdListenerDispatcher;
import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdVideo;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;

import java.util.Collections;
import java.util.List;

/**
 * 激励视频: one video for the game, on the config's video_slot, driven through static calls. It
 * starts loading when given its activity and loads the next one after each close.
 */
public class APVideo extends APBaseAD {
    private static APVideo instance;
    private static APIncentivizedADListener incentivizedListener;
    /**
     * The ad being played. chooseAd has already taken it out of loadedAds, so it is held here for
     * onDestroy to release.
     */
    private ADResult shownAd;
    /**
     * Reset by showAd and set by callback code 10007; shared by every plugin this instance loads.
     */
    private boolean completed;

    private APVideo(Activity activity, String slotID) {
        super(activity, slotID, ADType.AD_TYPE_VIDEO.value, "ad_video_retry_count", "ad_video_retry_interval",
                "ad_video", new AdListenerDispatcher(null, null, null));
        // Picks up a listener that was set before this instance existed.
        listenerHolder.incentivizedListener = incentivizedListener;
    }

    public static void setActivity(Activity activity) {
        if (instance != null) {
            // The old instance is torn down first; its onDestroy clears instance, which is then
            // replaced.
            instance.onDestroy();
        }
        // Loads the config if it is not loaded yet, so video_slot can be read.
        ADConfig.init(activity);
        instance = new APVideo(activity, ADConfig.getString("video_slot"));
        instance.startLoad();
    }

    public static void setListener(APIncentivizedADListener listener) {
        incentivizedListener = listener;
        if (instance != null) {
            instance.listenerHolder.incentivizedListener = listener;
        }
    }

    public static boolean isReady() {
        if (instance != null) {
            // Ready means at least one loaded plugin reports ready at this moment.
            for (ADResult result : instance.loadedAds) {
                if (((AdVideo) result.ad).isReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showVideoAD(Activity activity) {
        if (instance != null) {
            instance.show();
        } else if (incentivizedListener != null) {
            incentivizedListener.showFailed("the video has no activity yet.");
        }
    }

    @Override
    public List<String> getPlatforms() {
        return Collections.singletonList("facebook");
    }

    @Override
    public void loadPlatformAd(final String key, final ADInfo adInfo) {
        // The round's timestamp is captured at request time, so answers arriving after a newer
        // round has started can be told apart.
        final long timeStamp = loadTimestamp;
        final AdVideo ad = AdManager.getInstance().getAdVideo(key);
        final ADResult loaded = new ADResult(adInfo.weight, key, ad, timeStamp, adInfo);
        ad.create(activity, adInfo.slotId, new AdListener() {
            @Override
            public void onCallback(int code, String msg) {
                // The base switch ignores 10007, so completion is caught here before the other
                // codes are delegated.
                if (code == 10007) {
                    completed = true;
                }
                super.onCallback(code, msg);
            }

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
                // A failure carries no ad object, only the platform and placement it came from.
                adLoadFailed(new ADResult(adInfo.weight, key, null, timeStamp, adInfo), message);
            }

            @Override
            public void onAdClick() {
                adClicked(loaded);
            }

            /**
             * A close after the video's completion is a complete show; one before it a skip.
             */
            @Override
            public void onAdDismissed() {
                if (completed) {
                    listenerHolder.notifyShowComplete();
                } else {
                    onSkip();
                    if (listenerHolder.incentivizedListener != null) {
                        listenerHolder.incentivizedListener.showSkip();
                    }
                }
                // The played plugin is destroyed rather than put back, and a fresh round loads the
                // next one.
                ad.destroyAd();
                shownAd = null;
                startLoad();
            }
        });
        ad.loadAd(null);
    }

    @Override
    public void showAd() {
        // ad is null when no loaded plugin is ready or chooseAd finds nothing to take.
        ADResult ad = isReady() ? chooseAd() : null;
        if (ad == null) {
            listenerHolder.notifyShowFailed(this, getSlotID(), "the video is not ready.");
            return;
        }
        reportAdEvent(ad.platform, ad.adInfo.slotId, ADEvent.AD_EVENT_IMPRESSION);
        // Cleared before each show so a completion from an earlier play does not count for this
        // one.
        completed = false;
        shownAd = ad;
        ((AdVideo) ad.ad).showAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The playing ad is no longer in loadedAds, so it is put back to be destroyed with the
        // rest.
        if (shownAd != null) {
            loadedAds.add(shownAd);
        }
        for (ADResult result : loadedAds) {
            ((AdVideo) result.ad).destroyAd();
        }
        loadedAds.clear();
        // Only the current instance clears the static field, so destroying a replaced instance
        // leaves the new one in place.
        if (instance == this) {
            instance = null;
        }
    }
}

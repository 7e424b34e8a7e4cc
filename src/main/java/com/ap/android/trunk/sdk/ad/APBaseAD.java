/*
 * Runs ad slots in rounds. A subclass calls startLoad, which reads the slot's platform list from
 * ADConfig. Each supported, available platform goes to loadPlatformAd, and the others are failed
 * at once. Answers return through adLoaded and adLoadFailed, which drop anything stamped with an
 * older round's loadTimestamp, and roundNotified lets the dispatcher hear a single success or
 * failure per round. Each instance registers for activity lifecycle callbacks when built and
 * forwards its own activity's events to overridable hooks. onDestroy cancels a pending retry and
 * unregisters.
 */
package com.ap.android.trunk.sdk.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.ad.listener.AdListenerDispatcher;
import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdSDK;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The mediation every ad type rests on. A load round asks each platform of the slot's config that
 * the type supports and that is available; the listeners hear once per round, of the first ad
 * loaded or of the whole round failing. Loaded ads wait in loadedAds until chooseAd takes one.
 */
public abstract class APBaseAD implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "APBaseAD";
    /**
     * The own ad platform, always available.
     */
    private static final String OWN_PLATFORM = "veldaro";
    /**
     * Shared by every instance; only chooseAd draws from it.
     */
    private static final Random random = new Random();

    public enum ADType {
        AD_TYPE_BANNER(1), AD_TYPE_INTERSTITIAL(2), AD_TYPE_SPLASH(3), AD_TYPE_VIDEO(4);

        /**
         * Passed to the constructor as adType; it is used only in the log lines of reportAdEvent
         * and reportSlotEvent.
         */
        public final int value;

        ADType(int value) {
            this.value = value;
        }
    }

    /**
     * Events of one platform's ad.
     */
    public enum ADEvent {
        AD_EVENT_IMPRESSION, AD_EVENT_CLICK
    }

    /**
     * Events of the slot as a whole.
     */
    public enum ADEventForSlot {
        AD_EVENT_REQUEST, AD_EVENT_IMPRESSION
    }

    /**
     * One platform entry of a slot's config.
     */
    public static class ADInfo {
        public final String platform;
        public final String appId;
        public final String slotId;
        /**
         * A relative chance in chooseAd, not a percentage.
         */
        public final int weight;

        public ADInfo(String platform, String appId, String slotId, int weight) {
            this.platform = platform;
            this.appId = appId;
            this.slotId = slotId;
            this.weight = weight;
        }
    }

    /**
     * A platform's answer in the round stamped timestamp; ad is null when it failed.
     */
    public static class ADResult {
        public final int weight;
        public final String platform;
        public final Object ad;
        /**
         * Compared against loadTimestamp to tell whether this answer belongs to the current round.
         */
        public final long timestamp;
        public final ADInfo adInfo;

        public ADResult(int weight, String platform, Object ad, long timestamp, ADInfo adInfo) {
            this.weight = weight;
            this.platform = platform;
            this.ad = ad;
            this.timestamp = timestamp;
            this.adInfo = adInfo;
        }
    }

    protected final Activity activity;
    protected final AdListenerDispatcher listenerHolder;
    protected final List<ADResult> loadedAds = new ArrayList<>();
    /**
     * Stamp of the current round. It only grows, so a late answer from an earlier round never
     * matches it.
     */
    protected long loadTimestamp;
    private final String slotID;
    private final int adType;
    private final String retryCountKey;
    private final String retryIntervalKey;
    private final String typeConfigKey;
    /**
     * Runs the delayed retry on the main looper, the same thread on which load answers are
     * handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            startLoad();
        }
    };
    /**
     * The number of answers the round waits for before it can report failure.
     */
    private int roundAsked;
    private int roundFailed;
    /**
     * Set by the first success or by the final failure, so later answers of the same round stay
     * silent.
     */
    private boolean roundNotified;
    /**
     * Retries since the last success; adLoaded resets it to 0, and reloadAd compares it with the
     * configured count.
     */
    private int retries;

    protected APBaseAD(Activity activity, String slotID, int adType, String retryCountKey, String retryIntervalKey,
                       String typeConfigKey, AdListenerDispatcher listenerHolder) {
        this.activity = activity;
        this.slotID = slotID;
        this.adType = adType;
        this.retryCountKey = retryCountKey;
        this.retryIntervalKey = retryIntervalKey;
        this.typeConfigKey = typeConfigKey;
        this.listenerHolder = listenerHolder;
        // From here on the Application holds this instance until onDestroy or its activity's
        // destroy unregisters it.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public String getSlotID() {
        return slotID;
    }

    /**
     * The platform keys this ad type can load.
     */
    public abstract List<String> getPlatforms();

    /**
     * Loads one platform's ad; it answers through adLoaded or adLoadFailed with loadTimestamp.
     */
    public abstract void loadPlatformAd(String key, ADInfo adInfo);

    public abstract void showAd();

    public void show() {
        showAd();
    }

    protected void prepareConfig() {
        ADConfig.init(activity);
    }

    /**
     * Starts a new round. A platform this type does not support, or whose SDK is not available,
     * counts as failed at once.
     */
    protected void startLoad() {
        // Drops a waiting retry so that it cannot start a second round on top of this one.
        handler.removeCallbacks(reloadRunnable);
        // Max with the previous stamp plus one keeps stamps strictly increasing even if two rounds
        // start in the same millisecond. For example, previous 1000 and clock 1000 give 1001.
        loadTimestamp = Math.max(System.currentTimeMillis(), loadTimestamp + 1);
        roundFailed = 0;
        roundNotified = false;
        // The config must be prepared before the slot's platform list and type switch are read
        // below.
        prepareConfig();
        List<ADInfo> infos = getSlotPlatforms();
        roundAsked = infos.size();
        // A disabled type is checked before an empty platform list, so a disabled type reports the
        // disabled message even when the slot has no platforms.
        String problem = !ADConfig.getBoolean(typeConfigKey) ? typeConfigKey + " is disabled in the config."
                : infos.isEmpty() ? "slot " + slotID + " has no platform in the config." : null;
        if (problem != null) {
            // With no platforms roundAsked would be 0, and the single synthetic failure
            // (roundFailed 1) would never equal it. Setting 1 makes that failure reach the
            // listener.
            roundAsked = 1;
            adLoadFailed(new ADResult(0, "", null, loadTimestamp, null), problem);
            return;
        }
        for (ADInfo info : infos) {
            // A failure reported here is synchronous, so if every platform is unsupported or
            // unavailable the listener hears the failure before startLoad returns.
            if (getPlatforms().contains(info.platform) && isPlatformAvailable(info.platform)) {
                loadPlatformAd(info.platform, info);
            } else {
                adLoadFailed(new ADResult(info.weight, info.platform, null, loadTimestamp, info),
                        info.platform + " is not available.");
            }
        }
    }

    /**
     * Loads now, dropping a retry that is waiting.
     */
    protected void loadImmediately() {
        startLoad();
    }

    /**
     * Retries the load after the configured interval (seconds), while the configured count of
     * retries since the last success is not used up.
     */
    public void reloadAd() {
        // A missing count defaults to 0, which means no retry at all.
        if (retries >= ADConfig.getInt(retryCountKey, 0)) {
            LogUtils.i(TAG, "slot " + slotID + ": no retry left.");
            return;
        }
        retries++;
        // The interval is in seconds and is multiplied in long arithmetic, so 30 becomes 30000 ms.
        handler.postDelayed(reloadRunnable, ADConfig.getInt(retryIntervalKey, 0) * 1000L);
    }

    @SuppressWarnings("unchecked")
    private List<ADInfo> getSlotPlatforms() {
        List<ADInfo> infos = new ArrayList<>();
        Map<String, Object> slot = ADConfig.getSlotConfig(slotID);
        // A slot without a "platforms" list yields no entries, and startLoad then reports that the
        // slot has no platform.
        if (slot != null && slot.get("platforms") instanceof List) {
            for (Object entry : (List<Object>) slot.get("platforms")) {
                Map<String, Object> platform = (Map<String, Object>) entry;
                // Missing string keys become the text "null" through String.valueOf, while a
                // missing weight throws when it is cast and unboxed.
                infos.add(new ADInfo(String.valueOf(platform.get("platform")), String.valueOf(platform.get("app_id")),
                        String.valueOf(platform.get("slot_id")), ((Number) platform.get("weight")).intValue()));
            }
        }
        return infos;
    }

    /**
     * The own platform always is; another needs its plugin SDK, and a "_native" key that of its
     * platform.
     */
    private boolean isPlatformAvailable(String platform) {
        if (OWN_PLATFORM.equals(platform)) {
            return true;
        }
        // Strips "_native" so that, for example, "abc_native" looks up the "abc" SDK. Without a
        // registered SDK the platform counts as unavailable.
        AdSDK sdk = AdManager.getInstance().getAdSDK(platform.replace("_native", ""));
        return sdk != null && sdk.isSDKAvaliable(activity);
    }

    protected void adLoaded(ADResult result) {
        // An answer from an earlier round is logged and discarded, so it is neither added to
        // loadedAds nor counted.
        if (result.timestamp != loadTimestamp) {
            LogUtils.i(TAG, "slot " + slotID + ": " + result.platform + " loaded after its round, dropped.");
            return;
        }
        // Every success of the round is kept, not just the first, so later shows can still pick
        // from it.
        loadedAds.add(result);
        retries = 0;
        if (!roundNotified) {
            roundNotified = true;
            // onReady runs before the dispatcher hears success; a subclass that shows in onReady
            // is therefore on screen before the success notice.
            onReady();
            listenerHolder.notifySuccess(this, slotID);
        }
    }

    protected void adLoadFailed(ADResult result, String message) {
        LogUtils.w(TAG, "slot " + slotID + ": " + result.platform + " failed: " + message);
        // The log comes before the stamp check, so failures from earlier rounds are still logged.
        if (result.timestamp != loadTimestamp) {
            return;
        }
        roundFailed++;
        // Failure is reported only once every asked platform has failed and no success came first.
        // A single success makes the rest of the round's failures silent.
        if (roundFailed == roundAsked && !roundNotified) {
            roundNotified = true;
            listenerHolder.notifyFailed(this, message, slotID);
        }
    }

    /**
     * Takes one loaded ad out of loadedAds, each with a chance in proportion to its weight; null
     * when none is loaded.
     */
    protected ADResult chooseAd() {
        // Weighted pick. With weights 3 and 1 the total is 4 and point is 0 to 3: points 0 to 2
        // pick the first ad, and point 3 becomes 0 after subtracting 3, which picks the second.
        if (loadedAds.isEmpty()) {
            return null;
        }
        int total = 0;
        for (ADResult result : loadedAds) {
            total += result.weight;
        }
        // Guards nextInt, which needs a positive bound. With a total of 0, point stays 0 and no
        // weight is above it.
        int point = total > 0 ? random.nextInt(total) : 0;
        // The last ad is the default, used when no weight exceeds the point, as happens when every
        // weight is 0.
        ADResult chosen = loadedAds.get(loadedAds.size() - 1);
        for (ADResult result : loadedAds) {
            if (point < result.weight) {
                chosen = result;
                break;
            }
            point -= result.weight;
        }
        // Removing the ad means each loaded ad is handed out at most once.
        loadedAds.remove(chosen);
        return chosen;
    }

    protected void adShown(ADResult result) {
        onExpose();
        listenerHolder.notifyShow(this, slotID);
    }

    protected void adClicked(ADResult result) {
        // Reads result.adInfo.slotId, so a clicked result needs a non-null adInfo.
        reportAdEvent(result.platform, result.adInfo.slotId, ADEvent.AD_EVENT_CLICK);
        listenerHolder.notifyClick(this, slotID);
    }

    protected void adClose() {
        onClose();
        listenerHolder.notifyClose(this, slotID);
    }

    protected void reportAdEvent(String platform, String platformSlotId, ADEvent event) {
        LogUtils.i(TAG, "ad event " + event + ": type " + adType + ", slot " + slotID + ", " + platform + " slot "
                + platformSlotId);
    }

    protected void reportSlotEvent(ADEventForSlot event) {
        LogUtils.i(TAG, "slot event " + event + ": type " + adType + ", slot " + slotID);
    }

    /**
     * Empty hooks that subclasses override. onReady, onExpose and onClose run just before the
     * matching dispatcher notice.
     */
    public void onReady() {
    }

    public void onExpose() {
    }

    public void onClose() {
    }

    public void onSkip() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onActivityDestroyed() {
    }

    /**
     * Subclasses that override this call super first, which stops retries and lifecycle forwarding
     * before they release their ads.
     */
    public void onDestroy() {
        handler.removeCallbacks(reloadRunnable);
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Callbacks arrive for every activity of the application; only this slot's own activity is
        // forwarded.
        if (activity == this.activity) {
            onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity) {
            onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == this.activity) {
            onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity) {
            onActivityDestroyed();
            // Unregisters when the activity goes away, so a later onDestroy unregisters a second
            // time.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}

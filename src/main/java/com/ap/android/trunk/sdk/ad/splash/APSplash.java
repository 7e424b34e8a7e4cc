/*
 * Splash slot on top of APBaseAD. loadAndPresent stores the container and display time and starts
 * a round, and each platform entry is loaded as an IMAGE-style APIAPNative sized to the container.
 * Since onReady calls showAd, the first ad of a round fills the container as soon as it loads.
 * Clicks go through the material's bindView, and a delayed post calls adClose once the display
 * time has passed. onDestroy cancels that post and destroys the shown ad.
 */
package com.ap.android.trunk.sdk.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.listener.APSplashADListener;
import com.ap.android.trunk.sdk.ad.listener.AdListenerDispatcher;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;

import java.util.Collections;
import java.util.List;

/**
 * 闪屏广告: the own platform's image material, filling the container, dismissed after its display
 * time.
 */
public class APSplash extends APBaseAD {
    private static final int DEFAULT_DISPLAY_SECONDS = 5;
    /**
     * A handler separate from the base's retry handler, so the base's removeCallbacks never
     * touches the dismiss post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            adClose();
        }
    };
    private ViewGroup container;
    private int displaySeconds;
    private ADResult shownAd;

    public APSplash(Activity activity, String slotID, APSplashADListener listener) {
        super(activity, slotID, ADType.AD_TYPE_SPLASH.value, "ad_splash_retry_count", "ad_splash_retry_interval",
                "ad_splash", new AdListenerDispatcher(null, null, listener));
    }

    /**
     * Loads the slot and shows it in the container as soon as it is loaded. A display time that is
     * not positive takes the default.
     */
    public void loadAndPresent(ViewGroup container, int displaySeconds) {
        this.container = container;
        // A value of 0 or -3 becomes 5, while 3 stays 3. The stored value also applies to retries
        // started by reloadAd.
        this.displaySeconds = displaySeconds > 0 ? displaySeconds : DEFAULT_DISPLAY_SECONDS;
        startLoad();
        reportSlotEvent(ADEventForSlot.AD_EVENT_REQUEST);
    }

    @Override
    public List<String> getPlatforms() {
        // Only this one platform key loads; other entries in the slot's config fail at once in
        // startLoad.
        return Collections.singletonList("veldaro");
    }

    @Override
    public void loadPlatformAd(final String key, final ADInfo adInfo) {
        // Captures the round's stamp so the base can drop answers that arrive after a newer round
        // has started.
        final long timeStamp = loadTimestamp;
        APIAPNative nativeAd = new APIAPNative(activity, ADType.AD_TYPE_SPLASH, adInfo, adInfo.slotId, getSlotID(),
                new APNativeFitListener() {
                    @Override
                    public void onLoaded(APNativeBase nativeBase) {
                        adLoaded(new ADResult(adInfo.weight, key, nativeBase, timeStamp, adInfo));
                    }

                    @Override
                    public void onLoadFailed(APNativeBase nativeBase, String message) {
                        adLoadFailed(new ADResult(adInfo.weight, key, null, timeStamp, adInfo), message);
                    }

                    @Override
                    public void onClosed(APNativeBase nativeBase) {
                        adClose();
                    }

                    @Override
                    public void onClicked(APNativeBase nativeBase) {
                        // The click result carries a null ad, because adClicked reads only the
                        // platform and adInfo.
                        adClicked(new ADResult(adInfo.weight, key, null, timeStamp, adInfo));
                    }

                    @Override
                    public void onStatusChanged(APNativeBase nativeBase, int status) {
                    }

                    @Override
                    public void onMessage(APNativeBase nativeBase, String message) {
                    }

                    @Override
                    public void onVideoLoaded(APNativeBase nativeBase) {
                    }

                    @Override
                    public void onVideoLoadFailed(APNativeBase nativeBase) {
                    }

                    @Override
                    public void onPlayStart(APNativeBase nativeBase) {
                    }

                    @Override
                    public void onPlayComplete(APNativeBase nativeBase) {
                    }
                });
        // Reads the container's current size, which is 0x0 if it has not been laid out yet;
        // loadAndPresent must have set the container first.
        nativeAd.setSize(container.getWidth(), container.getHeight());
        nativeAd.setMaterialLoadStyle(APIAPNative.MaterialLoadStyle.IMAGE);
        nativeAd.load();
    }

    @Override
    public void onReady() {
        // Runs inside adLoaded before the success notice, and only for the round's first success;
        // later successes stay in loadedAds.
        showAd();
    }

    @Override
    public void showAd() {
        ADResult ad = chooseAd();
        if (ad == null) {
            // With nothing loaded it returns without notifying anyone, unlike the interstitial's
            // show failure.
            return;
        }
        shownAd = ad;
        APIAPNative nativeAd = (APIAPNative) ad.ad;
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Takes the first image. In IMAGE style, APIAPNative appends the loaded bitmap there
        // before it reports onLoaded.
        imageView.setImageBitmap(nativeAd.images.get(0));
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        nativeAd.getMaterial().bindView(container, imageView);
        nativeAd.notifyShown();
        reportAdEvent(ad.platform, ad.adInfo.slotId, ADEvent.AD_EVENT_IMPRESSION);
        // The splash listener hears present directly here, before adShown informs the dispatcher
        // of the show.
        if (listenerHolder.splashListener != null) {
            listenerHolder.splashListener.present(this, getSlotID());
        }
        adShown(ad);
        // Five seconds becomes 5000 ms; after that, dismissRunnable calls adClose, which runs
        // onClose and notifies close.
        handler.postDelayed(dismissRunnable, displaySeconds * 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending dismiss so that adClose cannot fire after destruction.
        handler.removeCallbacks(dismissRunnable);
        if (shownAd != null) {
            ((APNativeBase) shownAd.ad).destroy();
        }
    }
}

/*
 * Checks interstitial and rewarded video ads through APSDKUnityWrapper after init, using the Unity
 * messages and the readiness queries. Interstitials load per slot and are used up when shown. The
 * video loads by itself after init, reports complete or skip, and then loads again. One test
 * reaches private fields by reflection to close the Facebook video early and turn it into a skip.
 */
package com.veldaro.sdk.unitywrapper;

import static com.veldaro.sdk.unitywrapper.TestSupport.messages;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitFor;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.facebook.FacebookAdVideo;
import com.ap.android.trunk.sdk.ad.video.APVideo;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndVideoTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        APSDKUnityWrapper.init(activity, "game-1", "channel-7");
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        APSDKUnityWrapper.loadInterstitial(activity, "interstitial-main");
        assertEquals("interstitial-main", waitForMessage("csInterstitialAdLoadDidSuccess"));
        assertTrue(APSDKUnityWrapper.isInterstitialReady(activity, "interstitial-main"));

        // The present and dismiss messages are read right after this call without waiting. So
        // showing delivers both before it returns, and the slot is no longer ready afterwards.
        APSDKUnityWrapper.showInterstitial(activity, "interstitial-main");

        assertEquals(Arrays.asList("interstitial-main"), messages("csInterstitialAdDidPresent"));
        assertEquals(Arrays.asList("interstitial-main"), messages("csInterstitialADDismiss"));
        assertFalse(APSDKUnityWrapper.isInterstitialReady(activity, "interstitial-main"));
    }

    @Test
    public void interstitialWithAnEmptyPlacementFails() throws Exception {
        APSDKUnityWrapper.loadInterstitial(activity, "interstitial-empty");

        // Failure payloads have the form message#slot.
        assertEquals("placement id is empty.#interstitial-empty",
                waitForMessage("csInterstitialAdLoadDidFailForSlot"));
        assertFalse(APSDKUnityWrapper.isInterstitialReady(activity, "interstitial-empty"));
    }

    @Test
    public void videoLoadsAfterInitAndCompletes() throws Exception {
        // No load call is made here. init alone starts the video load, and waitFor gives it up to
        // ten seconds.
        waitFor(APSDKUnityWrapper::isVideoReady);

        APSDKUnityWrapper.showVideoAD(activity);

        // Completion carries an empty payload, and a video played to the end reports no skip. The
        // final wait checks that a new video loads.
        assertEquals(Arrays.asList(""), messages("csIncentivizedAdPresentDidComplete"));
        assertTrue(messages("csIncentivizedAdPresentDidSkip").isEmpty());
        waitFor(APSDKUnityWrapper::isVideoReady);
    }

    @Test
    public void videoShownBeforeItLoadedFails() throws Exception {
        // Right after init the video has not loaded yet, so this test depends on the load not
        // finishing inside init.
        assertFalse(APSDKUnityWrapper.isVideoReady());

        APSDKUnityWrapper.showVideoAD(activity);

        assertEquals("the video is not ready.", waitForMessage("csIncentivizedAdPresentDidFailWithError"));
    }

    /**
     * Reads a declared field of the given type even if it is private. target is null for a static
     * field.
     */
    private static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void videoClosedBeforeItsEndIsASkipAndTheNextOneLoads() throws Exception {
        waitFor(APSDKUnityWrapper::isVideoReady);
        List<?> loaded = (List<?>) field(APBaseAD.class, field(APVideo.class, null, "instance"), "loadedAds");
        Object plugin = ((APBaseAD.ADResult) loaded.get(0)).ad;
        // The chain goes from APVideo's static instance, to the loaded-ads list declared in
        // APBaseAD, to the Facebook plugin of the first result and its RewardedVideoAd. The
        // listener stored on that ad is then told the video closed, with no completion event sent
        // first.
        Object facebookAd = field(FacebookAdVideo.class, plugin, "rewardedVideoAd");

        ((RewardedVideoAdListener) field(RewardedVideoAd.class, facebookAd, "listener")).onRewardedVideoClosed();

        // A close with no completion counts as a skip, and afterwards the video loads again.
        assertEquals(Arrays.asList(""), messages("csIncentivizedAdPresentDidSkip"));
        assertTrue(messages("csIncentivizedAdPresentDidComplete").isEmpty());
        waitFor(APSDKUnityWrapper::isVideoReady);
    }
}

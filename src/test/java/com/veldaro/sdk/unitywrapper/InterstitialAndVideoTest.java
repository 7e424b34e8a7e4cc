package com.veldaro.sdk.unitywrapper;

import static com.veldaro.sdk.unitywrapper.TestSupport.messages;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitFor;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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

        APSDKUnityWrapper.showInterstitial(activity, "interstitial-main");

        assertEquals(Arrays.asList("interstitial-main"), messages("csInterstitialAdDidPresent"));
        assertEquals(Arrays.asList("interstitial-main"), messages("csInterstitialADDismiss"));
        assertFalse(APSDKUnityWrapper.isInterstitialReady(activity, "interstitial-main"));
    }

    @Test
    public void interstitialWithAnEmptyPlacementFails() throws Exception {
        APSDKUnityWrapper.loadInterstitial(activity, "interstitial-empty");

        assertEquals("placement id is empty.#interstitial-empty",
                waitForMessage("csInterstitialAdLoadDidFailForSlot"));
        assertFalse(APSDKUnityWrapper.isInterstitialReady(activity, "interstitial-empty"));
    }

    @Test
    public void videoLoadsAfterInitAndCompletes() throws Exception {
        waitFor(APSDKUnityWrapper::isVideoReady);

        APSDKUnityWrapper.showVideoAD(activity);

        assertEquals(Arrays.asList(""), messages("csIncentivizedAdPresentDidComplete"));
        assertTrue(messages("csIncentivizedAdPresentDidSkip").isEmpty());
        waitFor(APSDKUnityWrapper::isVideoReady);
    }

    @Test
    public void videoShownBeforeItLoadedFails() throws Exception {
        assertFalse(APSDKUnityWrapper.isVideoReady());

        APSDKUnityWrapper.showVideoAD(activity);

        assertEquals("the video is not ready.", waitForMessage("csIncentivizedAdPresentDidFailWithError"));
    }
}

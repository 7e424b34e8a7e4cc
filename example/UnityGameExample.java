/*
 * Drives the wrapper's static calls in the order a game's scripts would, under Robolectric. It
 * first registers products and an exit method with the publishing SDK, then starts an activity.
 * After that it walks banner, interstitial, video, splash, wall, payment, product list and exit in
 * turn. Between steps it calls the TestSupport helpers so that looper work and callbacks sent back
 * to the game happen before the next step reads them.
 */
package com.veldaro.sdk.unitywrapper;

import static com.veldaro.sdk.unitywrapper.TestSupport.idleFor;
import static com.veldaro.sdk.unitywrapper.TestSupport.messages;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitFor;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitForMessage;

import android.app.Activity;

import com.ap.android.trunk.sdk.ad.wall.APWall;
import com.ap.android.trunk.sdk.ad.wall.APWallListener;
import com.veldaro.sdk.api.AppicPubSdk;
import com.veldaro.sdk.pub.APIAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does a Unity game's part: calls the wrapper as the game's scripts would, lets the main looper run
 * between the calls, and prints what the game hears. Run it with
 * mvn -B test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void playTheGame() throws Exception {
        // The game's own products and the channel's exit method, which the publishing SDK's
        // stand-in only has once registered.
        AppicPubSdk.getInstance().registerProduct(new APIAP("gems-100", "ch-gems-100", "100 gems", 0.99));
        AppicPubSdk.getInstance().registerProduct(new APIAP("gems-500", "ch-gems-500", "500 gems", 3.99));
        AppicPubSdk.getInstance().supportMethod(3);
        Activity activity = TestSupport.startGame();

        System.out.println("game: init");
        APSDKUnityWrapper.init(activity, "game-1", "channel-7");
        System.out.println("game: screen " + APSDKUnityWrapper.getScreenSize(activity) + ", channel "
                + APSDKUnityWrapper.getChannelID(activity));

        System.out.println("game: banner");
        APSDKUnityWrapper.loadAndPresentBanner(activity, "banner-main", 200, 100);
        // The banner is removed only after its load message has come back, so the removal acts on
        // a banner that finished loading.
        waitForMessage("csBannerAdCompleteLoadingWithAd");
        APSDKUnityWrapper.removeAndDestroyBanner(activity, "banner-main");

        System.out.println("game: interstitial");
        APSDKUnityWrapper.loadInterstitial(activity, "interstitial-main");
        // Show is called only once the ready check passes, so it runs against an interstitial that
        // has finished loading.
        waitFor(() -> APSDKUnityWrapper.isInterstitialReady(activity, "interstitial-main"));
        APSDKUnityWrapper.showInterstitial(activity, "interstitial-main");

        System.out.println("game: video");
        // The video is shown only after isVideoReady reports true.
        waitFor(APSDKUnityWrapper::isVideoReady);
        APSDKUnityWrapper.showVideoAD(activity);

        System.out.println("game: splash");
        APSDKUnityWrapper.showSplash(activity, "splash-main");
        waitForMessage("csSplashAdPresentDidSuccess");
        // The dismiss arrives only after the splash's display time, so the looper is idled between
        // the present wait and the dismiss wait.
        idleFor(5);
        waitForMessage("csSplashAdDidDismiss");

        System.out.println("game: wall");
        // The wall reports through this listener, which prints the uuid on success, or the uuid
        // and message on failure.
        APWall.showWall(activity, new APWallListener() {
            @Override
            public void onShowSuccess(String uuid) {
                System.out.println("wall onShowSuccess: " + uuid);
            }

            @Override
            public void onShowFailed(String uuid, String message) {
                System.out.println("wall onShowFailed: " + uuid + " " + message);
            }
        });

        System.out.println("game: payment and products");
        APSDKUnityWrapper.pay(activity, "gems-100", "player-42");
        // The order ID is the second '#'-separated field of the first csPayFailed message; for
        // "x#order#y" it is "order". With no such message, get(0) throws and the test fails; with
        // no '#' in it, index 1 is out of range and it also fails.
        APSDKUnityWrapper.checkOrder(activity, messages("csPayFailed").get(0).split("#")[1]);
        APSDKUnityWrapper.loadIAPList(activity, 5000);

        System.out.println("game: exit");
        APSDKUnityWrapper.exitGame(activity);
        // Idling lets any work exitGame posted to the looper run before the activity's finishing
        // state is printed.
        TestSupport.idle();
        System.out.println("game: activity finishing " + activity.isFinishing());
    }
}

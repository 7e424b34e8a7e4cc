/*
 * Fans each ad event out to whichever of five ad-type listeners are set, so a caller reports an
 * outcome once without knowing which kind of ad it serves. Each notify method null-checks the
 * listeners that have a matching event and calls them in a fixed order, skipping the others. The
 * incentivized listener receives no ad or sdk arguments, only the message where one exists.
 * Because the fields are public, callers can replace listeners directly, and the private accessors
 * add nothing beyond that.
 */
package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.APBaseAD;

public final class AdListenerDispatcher {

    /**
     * Any of these may be null, and every notify method treats null as not listening.
     */
    public APNativeADListener nativeListener = null;
    public APInterstitialADListener interstitialListener = null;
    public APSplashADListener splashListener = null;
    public APBannerADListener bannerListener = null;
    public APIncentivizedADListener incentivizedListener = null;



    /**
     * The banner and incentivized listeners start null; the banner and the video set them on
     * their public fields.
     */
    public AdListenerDispatcher(APNativeADListener nativeListener,
                                APInterstitialADListener interstitialListener,
                                APSplashADListener splashListener) {
        this.nativeListener = nativeListener;
        this.interstitialListener = interstitialListener;
        this.splashListener = splashListener;
        this.bannerListener = null;
        this.incentivizedListener = null;
    }


    /**
     * These private accessors are used only inside this class, and the notify methods read the
     * listeners through the getters.
     */
    private void setIncentivizedListener(APIncentivizedADListener incentivizedListener) {
        this.incentivizedListener = incentivizedListener;
    }

    private void setSplashListener(APSplashADListener splashListener) {
        this.splashListener = splashListener;
    }

    private void setNativeListener(APNativeADListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    private void setInterstitialListener(APInterstitialADListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    private void setBannerListener(APBannerADListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    private APNativeADListener getNativeListener() {
        return nativeListener;
    }

    private APInterstitialADListener getInterstitialListener() {
        return interstitialListener;
    }

    private APSplashADListener getSplashListener() {
        return splashListener;
    }

    private APBannerADListener getBannerListener() {
        return bannerListener;
    }

    private APIncentivizedADListener getIncentivizedListener() {
        return incentivizedListener;
    }


    /**
     * Calls fail on native, interstitial and banner, failed on splash, and loadFailed with only
     * msg on incentivized. With all five set, five callbacks fire in the order native, splash,
     * interstitial, banner, incentivized.
     */
    public final void notifyFailed(APBaseAD baseAD, String failedAtSdk, String msg) {
        if (getNativeListener() != null) {
            getNativeListener().fail(baseAD, failedAtSdk, msg);
        }

        if (getSplashListener() != null) {
            getSplashListener().failed(baseAD, failedAtSdk, msg);
        }

        if (getInterstitialListener() != null) {
            getInterstitialListener().fail(baseAD, failedAtSdk, msg);
        }

        if (getBannerListener() != null) {
            getBannerListener().fail(baseAD, failedAtSdk, msg);
        }

        if (getIncentivizedListener() != null) {
            getIncentivizedListener().loadFailed(msg);
        }
    }

    /**
     * Splash has no success callback, so a splash listener hears nothing here, and incentivized
     * gets loadSuccess with no arguments.
     */
    public final void notifySuccess(APBaseAD baseAD, String sdk) {
        if (getNativeListener() != null) {
            getNativeListener().success(baseAD, sdk);
        }

        if (getInterstitialListener() != null) {
            getInterstitialListener().success(baseAD, sdk);
        }

        if (getBannerListener() != null) {
            getBannerListener().success(baseAD, sdk);
        }

        if (getIncentivizedListener() != null) {
            getIncentivizedListener().loadSuccess();
        }
    }

    /**
     * The banner listener is not told of a close. Splash receives dismiss, and incentivized
     * receives showComplete, the same call notifyShowComplete makes.
     */
    public final void notifyClose(APBaseAD baseAD, String sdk) {
        if (getNativeListener() != null) {
            getNativeListener().close(baseAD, sdk);
        }

        if (getInterstitialListener() != null) {
            getInterstitialListener().close(baseAD, sdk);
        }

        if (getSplashListener() != null) {
            getSplashListener().dismiss(baseAD, sdk);
        }

        if (getIncentivizedListener() != null) {
            getIncentivizedListener().showComplete();
        }
    }

    /**
     * Reaches only the incentivized listener. Other ad types have no completion event here.
     */
    public final void notifyShowComplete() {
        if (getIncentivizedListener() != null) {
            getIncentivizedListener().showComplete();
        }
    }

    /**
     * Only the incentivized and interstitial listeners hear of show failures, in that order, and
     * incentivized gets just the message.
     */
    public final void notifyShowFailed(APBaseAD baseAD, String failedAtSdk, String msg) {
        if (getIncentivizedListener() != null) {
            getIncentivizedListener().showFailed(msg);
        }

        if (getInterstitialListener() != null) {
            getInterstitialListener().showFailed(baseAD, failedAtSdk, msg);
        }
    }

    /**
     * Only the interstitial listener has a show callback, so the other four ad types get nothing
     * from this call.
     */
    public final void notifyShow(APBaseAD baseAD, String sdk) {
        if (getInterstitialListener() != null) {
            getInterstitialListener().show(baseAD, sdk);
        }
    }

    /**
     * Clicks are the one event that reaches all five listener types. The incentivized listener's
     * clicked call takes no arguments.
     */
    public final void notifyClick(APBaseAD baseAD, String sdk) {
        if (getNativeListener() != null) {
            getNativeListener().click(baseAD, sdk);
        }

        if (getSplashListener() != null) {
            getSplashListener().clicked(baseAD, sdk);
        }

        if (getInterstitialListener() != null) {
            getInterstitialListener().click(baseAD, sdk);
        }

        if (getBannerListener() != null) {
            getBannerListener().click(baseAD, sdk);
        }

        if (getIncentivizedListener() != null) {
            getIncentivizedListener().clicked();
        }
    }
}

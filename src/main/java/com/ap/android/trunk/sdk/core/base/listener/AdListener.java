package com.ap.android.trunk.sdk.core.base.listener;

/**
 * What an ad plugin reports. Plugins send numeric codes through onCallback; the ad classes
 * implement the named methods they stand for.
 */
public abstract class AdListener {

    /**
     * 10000 loaded, 10001 presented, 10002 failed (msg is the reason), 10005 clicked,
     * 10006 dismissed. Other codes, such as 10007 for a rewarded video's completion, are left to
     * listeners that override this method.
     */
    public void onCallback(int code, String msg) {
        switch (code) {
            case 10000:
                onAdReady();
                break;
            case 10001:
                onAdPresent();
                break;
            case 10002:
                onAdFail(msg);
                break;
            case 10005:
                onAdClick();
                break;
            case 10006:
                onAdDismissed();
                break;
            default:
                break;
        }
    }

    public abstract void onAdReady();

    public abstract void onAdPresent();

    public abstract void onAdFail(String message);

    public abstract void onAdClick();

    public abstract void onAdDismissed();
}

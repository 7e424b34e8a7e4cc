/*
 * Callbacks a native platform ad sends to its owner, each given the ad: load result, close, click,
 * status, message, and video load and playback events.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

public interface APNativeFitListener {

    void onLoaded(APNativeBase nativeBase);

    void onLoadFailed(APNativeBase nativeBase, String message);

    void onClosed(APNativeBase nativeBase);

    void onClicked(APNativeBase nativeBase);

    void onStatusChanged(APNativeBase nativeBase, int status);

    void onMessage(APNativeBase nativeBase, String message);

    void onVideoLoaded(APNativeBase nativeBase);

    void onVideoLoadFailed(APNativeBase nativeBase);

    void onPlayStart(APNativeBase nativeBase);

    void onPlayComplete(APNativeBase nativeBase);
}

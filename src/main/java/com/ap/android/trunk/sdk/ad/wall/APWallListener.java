/*
 * Callbacks that report a wall show's success or failure for its uuid.
 */
package com.ap.android.trunk.sdk.ad.wall;

public interface APWallListener {

    void onShowSuccess(String uuid);

    void onShowFailed(String uuid, String message);
}

/*
 * Opens the wall dialog for an activity once the ad config is present and has the wall enabled,
 * and reports each attempt's outcome to the listener under a fresh id.
 */
package com.ap.android.trunk.sdk.ad.wall;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.Log;

import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;

import java.util.UUID;

public class APWall {
    private static final String logTag = "APWall";
    public static final String noConfigMessage = "no config found.";
    public static final String wallDisabledMessage = "wall is disabled in the config.";

    @Keep
    public static void showWall(Activity activity, final APWallListener adWallListener) {
        // One id per call, passed to whichever listener callback fires so the caller can match it
        // to this attempt.
        String uuid = UUID.randomUUID().toString();
        // Without a listener nothing can be reported, so the call only logs and returns.
        if (adWallListener == null) {
            Log.e(logTag, "listener must not be null");
            return;
        }
        if (activity == null) {
            adWallListener.onShowFailed(uuid, ErrorCodes.getErrorMsg(59993));
            return;
        }
        APCore.setContext(activity.getApplicationContext());
        if (ADConfig.getInstance(activity).isNotEmpty()) {
            if (ADConfig.isWallEnabled()) {
                // Success is reported before the dialog is shown.
                adWallListener.onShowSuccess(uuid);
                APWallDialog.show(activity, uuid, adWallListener);
                return;
            }
            adWallListener.onShowFailed(uuid, wallDisabledMessage);
            return;
        }
        adWallListener.onShowFailed(uuid, noConfigMessage);
    }
}

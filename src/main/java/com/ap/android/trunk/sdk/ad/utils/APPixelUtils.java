/*
 * Converts dp to whole px at the display's density, rounding to nearest.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;

public class APPixelUtils {

    public static int dp2pxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

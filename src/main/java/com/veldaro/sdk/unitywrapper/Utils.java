/*
 * Screen size and dp/px conversions from the display metrics. Conversions add 0.5 before the int
 * cast to round to the nearest value, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
 */
package com.veldaro.sdk.unitywrapper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

    /**
     * The display's width and height in px.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

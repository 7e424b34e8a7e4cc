package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreUtils {

    public static boolean isClassExist(String className) {
        try {
            Class.forName(className, false, CoreUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Ends the game by finishing its activity; the process itself is left to the system.
     */
    public static void exitGame(Activity activity) {
        activity.finish();
    }

    /**
     * Pairs keys[i] with values[i] into one JSON object string.
     */
    public static String buildJson(String[] keys, Object[] values) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            LogUtils.w("CoreUtils", e.toString());
        }
        return json.toString();
    }
}

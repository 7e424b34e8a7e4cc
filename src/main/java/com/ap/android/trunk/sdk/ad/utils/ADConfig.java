/*
 * Parses a bundled JSON asset into one static object and answers typed lookups on it with
 * fallbacks instead of JSON exceptions. Call init (or getInstance) with a Context before the
 * getters. Until then, and after a failed read, each getter returns its fallback: false, the
 * default, an empty string, null or an empty map. Nested JSON is handed out as HashMaps and
 * ArrayLists that toJava builds anew on each call, so editing them leaves the stored config
 * unchanged.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ad config: one JSON asset, read once and shared by every ad type, the wall and the
 * plugins. README.md lists its keys.
 */
public class ADConfig {
    private static final String TAG = "ADConfig";
    private static final String CONFIG_ASSET = "ad_config.json";
    /**
     * Holds no state of its own; getInstance returns it only after making sure the static config
     * is loaded.
     */
    private static final ADConfig instance = new ADConfig();
    /**
     * Stays null until a read succeeds; init uses it as its loaded-or-not flag.
     */
    private static JSONObject config;

    public static ADConfig getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Reads the asset when nothing is loaded yet. An unreadable asset leaves the config empty,
     * and the next call tries again.
     */
    public static synchronized void init(Context context) {
        if (config != null) {
            return;
        }
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read reports end of stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 and parsed in one go; a syntax error lands in the catch and leaves
            // config null.
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtils.w(TAG, "config " + CONFIG_ASSET + " not loaded: " + e);
        }
    }

    public boolean isNotEmpty() {
        // An asset holding only {} counts as empty too.
        return config != null && config.length() > 0;
    }

    public static boolean isWallEnabled() {
        return getBoolean("wall_enabled");
    }

    public static int getBannerRefreshInterval() {
        // Returns 30 when the key is absent or the config is not loaded.
        return getInt("banner_refresh_interval", 30);
    }

    /**
     * A slot's settings, with nested objects as maps and arrays as lists; null for an unknown slot.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getSlotConfig(String slotID) {
        JSONObject slots = config == null ? null : config.optJSONObject("slots");
        // A missing "slots" object or slot gives null, and toJava passes null through unchanged,
        // so the cast also yields null.
        return slots == null ? null : (Map<String, Object>) toJava(slots.optJSONObject(slotID));
    }

    public static boolean isExpress(String slotID, boolean defaultValue) {
        Map<String, Object> slot = getSlotConfig(slotID);
        Object express = slot == null ? null : slot.get("express");
        // Only a JSON boolean counts: a string "true" or a number falls back to defaultValue.
        return express instanceof Boolean ? (Boolean) express : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        return config == null ? defaultValue : config.optInt(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return config != null && config.optBoolean(key);
    }

    public static String getString(String key) {
        // A missing key or unloaded config yields an empty string, not null.
        return config == null ? "" : config.optString(key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(String key) {
        Object value = config == null ? null : toJava(config.opt(key));
        // A key holding an array or a string also yields an empty map, so callers can iterate
        // without a null check.
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    /**
     * Recursively turns JSONObjects into HashMaps and JSONArrays into ArrayLists; any other value
     * comes back unchanged. Example: {"a":[1,{"b":true}]} becomes a map a -> [1, {b=true}].
     */
    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        return value;
    }
}

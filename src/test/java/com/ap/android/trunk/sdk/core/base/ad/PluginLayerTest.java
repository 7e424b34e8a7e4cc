/*
 * Checks the ad plugin layer under Robolectric. It covers how AdManager finds platform plugins by
 * name, how a base ad class turns a plugin exception into a failure, how AdListener maps numeric
 * callback codes to its event methods, and how AdSDK filters its settings and waits until the SDK
 * is available. One AdListener records every event as a string in heard, so each test compares the
 * whole sequence with a single assertion.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ap.android.trunk.sdk.ad.facebook.FacebookAdVideo;
import com.ap.android.trunk.sdk.ad.facebook.FacebookSDK;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginLayerTest {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test, and the exact-list assertions rely on that.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each callback becomes a short string, such as "fail reason", so that a run of events can be
     * compared as one list.
     */
    private final AdListener recorder = new AdListener() {
        @Override
        public void onAdReady() {
            heard.add("ready");
        }

        @Override
        public void onAdPresent() {
            heard.add("present");
        }

        @Override
        public void onAdFail(String message) {
            heard.add("fail " + message);
        }

        @Override
        public void onAdClick() {
            heard.add("click");
        }

        @Override
        public void onAdDismissed() {
            heard.add("dismissed");
        }
    };

    @Test
    public void pluginsAreFoundByPlatformNameAndAbsentOnesAreNull() {
        // The instance from getInstance is shared, so the plugins it hands out stay the same
        // across the calls below.
        AdManager manager = AdManager.getInstance();
        assertTrue(manager.getAdSDK("facebook") instanceof FacebookSDK);
        // Two lookups give the same object, which shows that the SDK plugin is kept rather than
        // built on each call.
        assertSame(manager.getAdSDK("facebook"), manager.getAdSDK("facebook"));
        assertTrue(manager.getAdVideo("facebook") instanceof FacebookAdVideo);
        // A name with no plugin gives null. A known platform with no banner plugin also gives
        // null, and neither case throws.
        assertNull(manager.getAdSDK("tt"));
        assertNull(manager.getAdBanner("facebook"));
    }

    @Test
    public void aPluginExceptionBecomesAFailure() {
        AdInterstitial failing = new AdInterstitial() {
            @Override
            public void initPlugin() {
            }

            @Override
            protected void realCreate(Activity activity, String info, AdListener listener) {
            }

            @Override
            protected void realLoadAd(Map<String, Object> settings) {
                throw new IllegalStateException("no network");
            }
        };
        // create passes in the listener first. loadAd then reaches realLoadAd, and its exception
        // must arrive at that listener.
        failing.create(null, "x", recorder);
        failing.loadAd(null);

        // The failure text is the exception's toString, which is the class name followed by the
        // message. No exception escapes loadAd.
        assertEquals(List.of("fail java.lang.IllegalStateException: no network"), heard);
        // The shared Facebook video plugin reports not ready here, because nothing in this test
        // loaded it.
        assertFalse(AdManager.getInstance().getAdVideo("facebook").isReady());
    }

    @Test
    public void callbackCodesBecomeTheirEvents() {
        // Six codes go in but only five events are expected. So one of these codes maps to none of
        // the listener methods, and the rest arrive in the order ready, present, fail, click,
        // dismissed.
        for (int code : new int[]{10000, 10001, 10002, 10005, 10006, 10007}) {
            // onCallback is called on the listener directly. Its text argument reaches onAdFail as
            // the message, which gives "fail reason".
            recorder.onCallback(code, "reason");
        }

        assertEquals(List.of("ready", "present", "fail reason", "click", "dismissed"), heard);
    }

    @Test
    public void sdkInitHandsOnOnlyItsOwnSettingsAndOnlyWhenAvailable() {
        // A one-element array lets the anonymous subclass read a flag that the test flips later.
        final boolean[] available = {false};
        AdSDK sdk = new AdSDK() {
            @Override
            protected String getKeyPrefix() {
                return "own";
            }

            @Override
            public void realInit(Map<String, Object> settings) {
                heard.add("init " + settings);
            }

            @Override
            public boolean isSDKAvaliable(Context ctx) {
                return available[0];
            }
        };
        // init must pass realInit only the inner map stored under getKeyPrefix ("own"), so the
        // "other" entry must not leak through.
        Map<String, Object> settings = Map.of("own", Map.of("key", 1), "other", Map.of("key", 2));

        // The first init runs while isSDKAvaliable is false and must call nothing. The second runs
        // after the flag flips and delivers {key=1}.
        sdk.init(settings);
        available[0] = true;
        sdk.init(settings);

        assertEquals(List.of("init {key=1}"), heard);
    }
}

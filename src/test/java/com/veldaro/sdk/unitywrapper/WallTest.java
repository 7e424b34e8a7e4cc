/*
 * Checks APWall.showWall, with the test class itself as the listener recording success and failure
 * callbacks. setUp loads the ad config and keeps the private static config JSON, which the second
 * test replaces and tearDown restores. An enabled wall gives one success and a showing dialog
 * whose WebView loads the wall URL. A disabled wall, an empty config or a null activity each give
 * one failure.
 */
package com.veldaro.sdk.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.ap.android.trunk.sdk.ad.wall.APWall;
import com.ap.android.trunk.sdk.ad.wall.APWallListener;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallTest implements APWallListener {
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private Field config;
    private Object loaded;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        ADConfig.init(activity);
        config = ADConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        loaded = config.get(null);
    }

    @After
    public void tearDown() throws Exception {
        // The field is static and outlives the test, so the config read in setUp is put back.
        config.set(null, loaded);
    }

    @Override
    public void onShowSuccess(String uuid) {
        heard.add("success " + uuid);
    }

    @Override
    public void onShowFailed(String uuid, String message) {
        // The uuid comes between "failed" and the message, so the tests check the message with
        // endsWith.
        heard.add("failed " + uuid + " " + message);
    }

    @Test
    public void enabledWallSucceedsAndShowsTheWallPage() {
        APWall.showWall(activity, this);

        assertEquals(1, heard.size());
        assertTrue(heard.get(0).startsWith("success "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The wall page is the first child of the dialog's content view.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18923/wall", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void wallFailsWhenDisabledOrWithoutConfigOrActivity() throws Exception {
        // The loaded config is copied through its JSON text, so the saved object stays unchanged
        // for tearDown.
        JSONObject disabled = new JSONObject(loaded.toString());
        disabled.put("wall_enabled", false);
        config.set(null, disabled);
        APWall.showWall(activity, this);
        config.set(null, new JSONObject());
        APWall.showWall(activity, this);
        // A null activity gives the message that ErrorCodes holds for 59993.
        APWall.showWall(null, this);

        assertEquals(3, heard.size());
        assertTrue(heard.get(0).endsWith(" wall is disabled in the config."));
        assertTrue(heard.get(1).endsWith(" no config found."));
        assertTrue(heard.get(2).endsWith(" " + ErrorCodes.getErrorMsg(59993)));
    }
}

/*
 * Checks app start and the wrapper's init. The game activity must run under the SDK application
 * with MultiDex set up. Calling init with an app id and a channel must then load the ad config,
 * initialise the Facebook plugin and store both ids. A second test checks that getScreenSize
 * reports the content view's size in dip as width#height.
 */
package com.veldaro.sdk.unitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.ap.android.trunk.sdk.core.APCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void gameStartsUnderTheSdkApplicationAndInitialisesThePlugins() throws Exception {
        Activity activity = TestSupport.startGame();
        assertTrue(activity.getApplication() instanceof APUnityApplication);
        // APCore holds the application as its context as soon as the app starts, before init is
        // called.
        assertEquals(activity.getApplication(), APCore.getContext());
        // Any log line under the MultiDex tag shows that this step ran during application start.
        assertFalse(ShadowLog.getLogsForTag("MultiDex").isEmpty());

        APSDKUnityWrapper.init(activity, "game-1", "channel-7");

        assertTrue(ADConfig.getInstance(activity).isNotEmpty());
        boolean initLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AD_FACEBOOK")) {
            // The Facebook plugin logs its init result under this tag, and at least one line must
            // report status true. The prefix has to match character for character.
            initLogged |= item.msg.startsWith("init → status：true");
        }
        assertTrue(initLogged);
        assertEquals("channel-7", APSDKUnityWrapper.getChannelID(activity));
        assertEquals("game-1", APCore.getAppID());
    }

    @Test
    public void screenSizeIsTheContentViewInDip() throws Exception {
        Activity activity = TestSupport.startGame();
        View content = activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;

        // Pixel sizes are divided by the density and rounded. For example, 480 by 800 px at
        // density 1.5 gives "320#533".
        String expected = Math.round(content.getWidth() / density) + "#" + Math.round(content.getHeight() / density);
        // A zero width would mean no layout pass ran, and then "0#0" would pass trivially.
        assertTrue(content.getWidth() > 0);
        assertEquals(expected, APSDKUnityWrapper.getScreenSize(activity));
    }
}

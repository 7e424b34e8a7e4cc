/*
 * Checks splash ads through APSDKUnityWrapper. A filled slot adds a container to the content root,
 * shows the served image, handles a click and dismisses itself after a timed wait. A slot with no
 * fill fails and leaves the content root as it was. The last step reads the wrapper's static adMap
 * by reflection to confirm that the slot's entry was removed.
 */
package com.veldaro.sdk.unitywrapper;

import static com.veldaro.sdk.unitywrapper.TestSupport.idleFor;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        APSDKUnityWrapper.init(activity, "game-1", "channel-7");
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void splashPresentsTheServedImageThenDismisses() throws Exception {
        // The child count taken before showing locates the new container at index before, and lets
        // the end of the test confirm it was removed.
        int before = content.getChildCount();
        APSDKUnityWrapper.showSplash(activity, "splash-main");

        assertEquals("splash-main", waitForMessage("csSplashAdPresentDidSuccess"));
        LinearLayout container = (LinearLayout) content.getChildAt(before);
        assertEquals(content.getWidth(), container.getLayoutParams().width);
        ImageView image = (ImageView) container.getChildAt(0);
        Bitmap served = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap width and one pixel's colour tie the displayed image to the file the server
        // serves for this slot.
        assertEquals(90, served.getWidth());
        assertEquals(0xFF00838F, served.getPixel(45, 80));
        image.performClick();
        assertEquals("splash-main", waitForMessage("csSplashAdDidClick"));
        assertEquals("http://127.0.0.1:18923/click/vs-main", shadowOf(activity).getNextStartedActivity().getDataString());

        // Moving the looper clock forward five seconds lets the splash time out and dismiss.
        idleFor(5);

        assertEquals("splash-main", waitForMessage("csSplashAdDidDismiss"));
        assertEquals(before, content.getChildCount());
        // The adMap entry disappears only after more main-looper work runs, so idle comes before
        // the check.
        TestSupport.idle();
        assertDestroyedSplash();
    }

    @Test
    public void splashWithoutFillFailsAndRemovesItsContainer() throws Exception {
        int before = content.getChildCount();
        APSDKUnityWrapper.showSplash(activity, "splash-nofill");

        // Failure payloads have the form message#slot.
        assertEquals("no fill.#splash-nofill", waitForMessage("csSplashAdPresentDidFail"));
        assertEquals(before, content.getChildCount());
    }

    private void assertDestroyedSplash() throws Exception {
        // adMap is a private static field, so it is read with a null target.
        Field adMap = APSDKUnityWrapper.class.getDeclaredField("adMap");
        adMap.setAccessible(true);
        assertFalse(((Map<?, ?>) adMap.get(null)).containsKey("splash-main"));
    }
}

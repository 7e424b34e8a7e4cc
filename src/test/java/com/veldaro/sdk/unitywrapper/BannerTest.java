/*
 * Drives banner ads end to end through APSDKUnityWrapper against the local ad server that
 * TestSupport starts, and reads results from the Unity messages and the view tree. presentBanner
 * loads slot SLOT, waits for its completion message and returns the inner container. frame and
 * text walk the overlay that the wrapper adds as the last child of the content root. The tests
 * cover placement and text styling, timed refresh, hide and show, clicks, removal, no-fill retries
 * and template material. tearDown removes only SLOT's banner, so tests that use other slots remove
 * theirs themselves.
 */
package com.veldaro.sdk.unitywrapper;

import static com.veldaro.sdk.unitywrapper.TestSupport.idleFor;
import static com.veldaro.sdk.unitywrapper.TestSupport.messages;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitFor;
import static com.veldaro.sdk.unitywrapper.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private static final String SLOT = "banner-main";
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        APSDKUnityWrapper.init(activity, "game-1", "channel-7");
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        // Removal finishes only after the main looper runs, as removeTakesTheFrameAway also shows,
        // hence the idle call that follows.
        APSDKUnityWrapper.removeAndDestroyBanner(activity, SLOT);
        TestSupport.idle();
        content.removeAllViews();
    }

    /**
     * Converts dp to pixels with the wrapper's own helper, so expected positions round the same
     * way the wrapper does.
     */
    private int dp(int dp) {
        return Utils.dip2px(activity, dp);
    }

    private ViewGroup frame() {
        // Assumes the overlay is the last child of the content root. It returns null once the
        // overlay is empty, and removeTakesTheFrameAway relies on that.
        AbsoluteLayout overlay = (AbsoluteLayout) content.getChildAt(content.getChildCount() - 1);
        return overlay.getChildCount() == 0 ? null : (ViewGroup) overlay.getChildAt(0);
    }

    /**
     * The inner container, holding the shown banner view.
     */
    private ViewGroup presentBanner() throws Exception {
        APSDKUnityWrapper.loadAndPresentBanner(activity, SLOT, 200, 100);
        assertEquals(SLOT, waitForMessage("csBannerAdCompleteLoadingWithAd"));
        return (ViewGroup) frame().getChildAt(0);
    }

    private TextView text(ViewGroup inner, String name) {
        // Resolves the view id from its resource name in the activity's package, then searches
        // only inside the given container.
        return inner.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void loadsAndPresentsTheServedBannerAtItsPlace() throws Exception {
        ViewGroup inner = presentBanner();

        AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) frame().getLayoutParams();
        // With the 200 and 100 passed in presentBanner, the frame lands at 40 by 75 dp and the
        // inner container measures 300 by 50 dp.
        assertEquals(dp(40), place.x);
        assertEquals(dp(75), place.y);
        assertEquals(dp(300), inner.getLayoutParams().width);
        assertEquals(dp(50), inner.getLayoutParams().height);
        TextView title = text(inner, "veldaro_api_banner_layout_titleView");
        TextView description = text(inner, "veldaro_api_banner_layout_descView");
        assertEquals("Dragon Harbor", title.getText().toString());
        // Colours are compared as full ARGB ints, so the served text colours must arrive fully
        // opaque.
        assertEquals(0xFFFFEB3B, title.getCurrentTextColor());
        assertEquals("Build a fleet and sail tonight", description.getText().toString());
        assertEquals(0xFFE0F7FA, description.getCurrentTextColor());
    }

    @Test
    public void refreshReplacesTheBannerWithANewlyLoadedOne() throws Exception {
        ViewGroup inner = presentBanner();
        View first = inner.getChildAt(0);

        // Moves the main looper's clock forward 30 seconds so that delayed work due in that span
        // runs. A second completion message must follow, with a new view replacing the first in
        // the same container.
        idleFor(30);
        waitFor(() -> messages("csBannerAdCompleteLoadingWithAd").size() == 2);

        assertEquals(1, inner.getChildCount());
        assertNotSame(first, inner.getChildAt(0));
    }

    @Test
    public void hideAndShowToggleTheBanner() throws Exception {
        presentBanner();

        APSDKUnityWrapper.hideBanner(activity, SLOT);
        // Hiding sets the frame to INVISIBLE, not GONE, and showing sets it back to VISIBLE.
        assertEquals(View.INVISIBLE, frame().getVisibility());
        APSDKUnityWrapper.showBanner(activity, SLOT);
        assertEquals(View.VISIBLE, frame().getVisibility());
    }

    @Test
    public void clickOpensTheClickUrlAndTellsUnity() throws Exception {
        ViewGroup inner = presentBanner();

        inner.getChildAt(0).performClick();

        // A click sends csBannerDidPresentScreen with the slot and starts an ACTION_VIEW intent
        // for the click URL. The server has made that URL absolute on port 18923.
        assertEquals(SLOT, waitForMessage("csBannerDidPresentScreen"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:18923/click/vb-main", opened.getDataString());
    }

    @Test
    public void removeTakesTheFrameAway() throws Exception {
        presentBanner();

        APSDKUnityWrapper.removeAndDestroyBanner(activity, SLOT);
        // Removal is posted to the looper, so the looper must run before the overlay is empty.
        TestSupport.idle();

        assertNull(frame());
    }

    @Test
    public void slotWithoutFillFailsAndIsRetriedAsConfigured() throws Exception {
        APSDKUnityWrapper.loadAndPresentBanner(activity, "banner-nofill", 200, 100);
        // Failure payloads have the form message#slot.
        assertEquals("no fill.#banner-nofill", waitForMessage("csBannerAdFailedLoadingForSlot"));

        // Each 10-second step of the looper clock must bring exactly one more failure. So the
        // second and third attempts come on a timer after the first.
        for (int retry = 2; retry <= 3; retry++) {
            final int expected = retry;
            idleFor(10);
            waitFor(() -> messages("csBannerAdFailedLoadingForSlot").size() == expected);
        }
        // One more clock step, a short real-time wait for any background request and a final idle
        // must still leave the count at three. This shows that retrying stops after three attempts
        // in all.
        idleFor(10);
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(3, messages("csBannerAdFailedLoadingForSlot").size());
        // tearDown removes only SLOT, so this slot is removed here.
        APSDKUnityWrapper.removeAndDestroyBanner(activity, "banner-nofill");
    }

    @Test
    public void materialWithATemplateIsRenderedAsAPage() throws Exception {
        APSDKUnityWrapper.loadAndPresentBanner(activity, "banner-template", 200, 100);
        waitForMessage("csBannerAdCompleteLoadingWithAd");

        ViewGroup inner = (ViewGroup) frame().getChildAt(0);
        // This slot's material carries a template, and the wrapper shows it in a WebView instead
        // of the native title and description views.
        assertTrue(inner.getChildAt(0) instanceof WebView);
        APSDKUnityWrapper.removeAndDestroyBanner(activity, "banner-template");
    }
}

/*
 * Exercises APInterstitial's mediation rules under Robolectric by editing the loaded config in
 * place and recording each listener call as a string in heard. Each test builds a slot whose
 * platform list starts with tt, loads, lets queued work run with TestSupport.idle, then compares
 * heard and loadedAds. The config is static and shared, so tearDown undoes the slot and the
 * ad_interstitial switch that a test may change.
 */
package com.ap.android.trunk.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ap.android.trunk.sdk.ad.interstitial.APInterstitial;
import com.ap.android.trunk.sdk.ad.listener.APInterstitialADListener;
import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.veldaro.sdk.unitywrapper.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest implements APInterstitialADListener {
    private static final String SLOT = "rules-slot";
    /**
     * Events in arrival order, such as "success rules-slot" or "fail <error>#<slot>".
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private JSONObject config;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        ADConfig.init(activity);
        // Reads ADConfig's private static config by reflection; changes to this object alter what
        // every ADConfig getter returns.
        Field field = ADConfig.class.getDeclaredField("config");
        field.setAccessible(true);
        config = (JSONObject) field.get(null);
    }

    @After
    public void tearDown() throws Exception {
        config.getJSONObject("slots").remove(SLOT);
        // Set back to true whatever the test chose, since the object outlives the test.
        config.put("ad_interstitial", true);
    }

    /**
     * Configures the slot with facebook placements (weight 1) and the unavailable platform tt.
     */
    private APInterstitial slot(String... placements) throws Exception {
        JSONArray platforms = new JSONArray();
        platforms.put(new JSONObject().put("platform", "tt").put("app_id", "").put("slot_id", "t").put("weight", 1));
        for (String placement : placements) {
            platforms.put(new JSONObject().put("platform", "facebook").put("app_id", "").put("slot_id", placement)
                    .put("weight", 1));
        }
        config.getJSONObject("slots").put(SLOT, new JSONObject().put("platforms", platforms));
        return new APInterstitial(activity, SLOT, this);
    }

    @Test
    public void aRoundReportsItsFirstLoadOnlyAndFailsOnlyWhenEveryPlatformFailed() throws Exception {
        // The empty placement fails and the other two load: one success is heard, but both loaded
        // ads are kept.
        APInterstitial ad = slot("", "fb-a", "fb-b");
        ad.loadInterstitial();
        TestSupport.idle();
        assertEquals(List.of("success " + SLOT), heard);
        assertEquals(2, ad.loadedAds.size());

        heard.clear();
        // With every platform failing, the round ends in one fail carrying the message of the
        // empty facebook placement.
        ad = slot("");
        ad.loadInterstitial();
        TestSupport.idle();
        assertEquals(List.of("fail placement id is empty.#" + SLOT), heard);
    }

    @Test
    public void answersOfAnEarlierRoundAreDropped() throws Exception {
        APInterstitial ad = slot("fb-a");
        ad.loadInterstitial();
        // The second call starts a new round before the first round's answers are processed, so
        // only the latest round's ad is kept, stamped with the current loadTimestamp.
        ad.loadInterstitial();
        TestSupport.idle();

        assertEquals(List.of("success " + SLOT), heard);
        assertEquals(1, ad.loadedAds.size());
        assertEquals(ad.loadTimestamp, ad.loadedAds.get(0).timestamp);
    }

    @Test
    public void anUnknownSlotOrADisabledTypeFailsWithoutAskingAnyPlatform() throws Exception {
        // No idle call is needed: both failures are reported during the load call itself.
        new APInterstitial(activity, "unknown-slot", this).loadInterstitial();
        config.put("ad_interstitial", false);
        slot("fb-a").loadInterstitial();

        assertEquals(List.of("fail slot unknown-slot has no platform in the config.#unknown-slot",
                "fail ad_interstitial is disabled in the config.#" + SLOT), heard);
    }

    @Test
    public void chooseAdTakesOneByWeightOutOfTheLoadedAds() throws Exception {
        APInterstitial ad = slot();
        // Weights 0 and 5: a weighted pick must take heavy while it is present.
        APBaseAD.ADResult never = new APBaseAD.ADResult(0, "never", null, 0, null);
        APBaseAD.ADResult heavy = new APBaseAD.ADResult(5, "heavy", null, 0, null);
        ad.loadedAds.add(never);
        ad.loadedAds.add(heavy);

        assertEquals(heavy, ad.chooseAd());
        // chooseAd removes what it returns. The weight-0 ad is still picked once it is alone, and
        // an empty list gives null.
        assertEquals(List.of(never), ad.loadedAds);
        assertEquals(never, ad.chooseAd());
        assertNull(ad.chooseAd());
    }

    @Override
    public void success(APBaseAD ad, String slotID) {
        heard.add("success " + slotID);
    }

    @Override
    public void fail(APBaseAD ad, String error, String slotID) {
        heard.add("fail " + error + "#" + slotID);
    }

    /**
     * Close, click and show are not recorded; these tests only look at load outcomes.
     */
    @Override
    public void close(APBaseAD ad, String slotID) {
    }

    @Override
    public void click(APBaseAD ad, String slotID) {
    }

    @Override
    public void showFailed(APBaseAD ad, String slotID, String error) {
        heard.add("showFailed " + slotID + "#" + error);
    }

    @Override
    public void show(APBaseAD ad, String slotID) {
    }
}

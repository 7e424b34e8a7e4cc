/*
 * Checks payment, order checks, redeem codes, the product list and game exit through
 * APSDKUnityWrapper. AppicPubSdk's instance is used to set up orders, codes, products and channel
 * methods. Results come back as Unity messages made of '#'-joined fields. Structured data is sent
 * as Base64-encoded JSON, which decode turns back into objects.
 */
package com.veldaro.sdk.unitywrapper;

import static com.veldaro.sdk.unitywrapper.TestSupport.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;
import com.veldaro.sdk.api.AppicPubSdk;
import com.veldaro.sdk.pub.APIAP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentAndExitTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        APSDKUnityWrapper.init(activity, "game-1", "channel-7");
    }

    private static JSONObject decode(String base64) throws Exception {
        // The Base64 text is decoded to bytes, read as UTF-8 and parsed as one JSON object.
        return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void unpaidOrderIsCompletedOnlyOnceMarkedPaid() {
        APSDKUnityWrapper.pay(activity, "gems-100", "user-data");
        // An unpaid purchase reports failure as four '#' fields, with the product id first and the
        // new order id second. That order id is used below.
        String[] failed = messages("csPayFailed").get(0).split("#");
        assertEquals("gems-100", failed[0]);
        String order = failed[1];
        assertEquals(4, failed.length);

        // Before markPaid the order is not completed. After it, the order is completed once and
        // then reported as already checked, while an unknown id fails. Each message is expected
        // exactly once.
        APSDKUnityWrapper.checkOrder(activity, order);
        AppicPubSdk.getInstance().markPaid(order);
        APSDKUnityWrapper.checkOrder(activity, order);
        APSDKUnityWrapper.checkOrder(activity, order);
        APSDKUnityWrapper.checkOrder(activity, "order-unknown");

        assertEquals(Arrays.asList(order), messages("csOrderNotCompleted"));
        assertEquals(Arrays.asList(order), messages("csOrderCompleted"));
        assertEquals(Arrays.asList(order), messages("csOrderHasAlreadyCheckedBefore"));
        assertEquals(Arrays.asList("order-unknown"), messages("csOrderCheckFailed"));
    }

    @Test
    public void redeemCodeWorksOnceAndRefusesUnknownCodes() throws Exception {
        Map<String, Object> rewards = new HashMap<>();
        rewards.put("gold", 500);
        AppicPubSdk.getInstance().registerRedeemCode("WELCOME", rewards);

        APSDKUnityWrapper.redeemCode(activity, "WELCOME");
        APSDKUnityWrapper.redeemCode(activity, "WELCOME");
        APSDKUnityWrapper.redeemCode(activity, "NOPE");

        // A success payload is code#payload, where the payload is Base64 JSON of the rewards
        // registered for that code.
        String[] success = messages("csRedeemCodeSuccess").get(0).split("#");
        assertEquals("WELCOME", success[0]);
        assertEquals(500, decode(success[1]).getInt("gold"));
        // Failures are code#number#message, with 2 for a reused code and 1 for an unknown one.
        assertEquals(Arrays.asList("WELCOME#2#code already used.", "NOPE#1#unknown code."),
                messages("csRedeemCodeFailed"));
    }

    @Test
    public void productListIsSentAsBase64JsonAndFailsOnNoTimeout() throws Exception {
        AppicPubSdk.getInstance().registerProduct(new APIAP("gems-100", "ch-gems-100", "100 gems", 0.99));
        AppicPubSdk.getInstance().registerProduct(new APIAP("gems-500", "ch-gems-500", "500 gems", 3.99));

        // The same call succeeds with a positive timeout and fails with 0. Exactly one success
        // message and one failure message are expected.
        APSDKUnityWrapper.loadIAPList(activity, 5000);
        APSDKUnityWrapper.loadIAPList(activity, 0);

        // The list arrives as Base64 JSON under iap_list, in registration order. The APIAP
        // constructor arguments appear as id, channelIAPID, productName and price.
        JSONArray list = decode(messages("csIAPListLoadSuccess").get(0)).getJSONArray("iap_list");
        assertEquals(2, list.length());
        JSONObject second = list.getJSONObject(1);
        assertEquals("gems-500", second.getString("id"));
        assertEquals("ch-gems-500", second.getString("channelIAPID"));
        assertEquals("500 gems", second.getString("productName"));
        assertEquals(3.99, second.getDouble("price"), 0);
        assertEquals(Collections.singletonList("3#timeout must be positive."), messages("csIAPListLoadFailed"));
    }

    @Test
    public void exitGoesThroughTheChannelOnlyWhenItHasAnExitMethod() throws Exception {
        // With no channel exit method, exitGame finishes the activity directly and sends no
        // csExitSuccess.
        assertFalse(APSDKUnityWrapper.hasSpecialPauseGameMethod());
        APSDKUnityWrapper.exitGame(activity);
        assertTrue(activity.isFinishing());
        assertTrue(messages("csExitSuccess").isEmpty());

        // supportMethod(3) makes hasSpecialExitGameMethod return true. A new game is started
        // because the first activity is already finishing. startGame also clears earlier messages,
        // so the count below covers only this exit.
        AppicPubSdk.getInstance().supportMethod(3);
        Activity second = TestSupport.startGame();
        assertTrue(APSDKUnityWrapper.hasSpecialExitGameMethod());
        APSDKUnityWrapper.exitGame(second);
        assertTrue(second.isFinishing());
        assertEquals(1, messages("csExitSuccess").size());
    }
}

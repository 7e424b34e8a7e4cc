// Stand-in for the publishing (payment and channel) SDK, a billing service this project cannot
// have: the members the wrapper calls. It answers unpaid: every payment opens an order and fails
// as not paid, and only a test's own markPaid call completes an order. Redeem codes, products and
// the channel's special methods exist only once a test or the example registers them.
package com.veldaro.sdk.api;

import android.app.Activity;

import com.veldaro.sdk.pub.APIAP;
import com.veldaro.sdk.pub.listener.APExitListener;
import com.veldaro.sdk.pub.listener.APIAPListener;
import com.veldaro.sdk.pub.listener.APOrderCheckListener;
import com.veldaro.sdk.pub.listener.APPayListener;
import com.veldaro.sdk.pub.listener.APRedeemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppicPubSdk {
    private static final AppicPubSdk instance = new AppicPubSdk();
    private final Set<Integer> supportedMethods = new HashSet<>();
    private final Map<String, Boolean> orders = new HashMap<>();
    private final Set<String> checkedOrders = new HashSet<>();
    private final Map<String, Map<String, Object>> redeemCodes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final List<APIAP> products = new ArrayList<>();
    private int lastOrder;

    public static AppicPubSdk getInstance() {
        return instance;
    }

    public boolean isSupportMethods(int method) {
        return supportedMethods.contains(method);
    }

    public void exit(Activity activity, APExitListener listener) {
        listener.onSuccess();
    }

    public void pay(Activity activity, String iapID, String userData, APPayListener listener) {
        String orderID = "order-" + (++lastOrder);
        orders.put(orderID, false);
        listener.payFailed(iapID, orderID, 1, "not paid.");
    }

    public void checkOrder(Activity activity, String orderID, APOrderCheckListener listener) {
        Boolean paid = orders.get(orderID);
        if (paid == null) {
            listener.checkFailed(orderID);
        } else if (!paid) {
            listener.orderNotCompleted(orderID);
        } else if (checkedOrders.add(orderID)) {
            listener.orderCompleted(orderID);
        } else {
            listener.orderHasAlreadyCheckedBefore(orderID);
        }
    }

    public void redeemCode(Activity activity, String code, APRedeemListener listener) {
        Map<String, Object> rewards = redeemCodes.remove(code);
        if (rewards != null) {
            usedCodes.add(code);
            listener.redeemSuccess(code, rewards);
        } else if (usedCodes.contains(code)) {
            listener.redeemFailed(code, 2, "code already used.");
        } else {
            listener.redeemFailed(code, 1, "unknown code.");
        }
    }

    public void loadIAPList(Activity activity, long timeout, APIAPListener listener) {
        if (timeout <= 0) {
            listener.failed(3, "timeout must be positive.");
        } else {
            listener.success(new ArrayList<>(products));
        }
    }

    // The stand-in's own calls, for tests and the example.

    public void supportMethod(int method) {
        supportedMethods.add(method);
    }

    public void markPaid(String orderID) {
        orders.put(orderID, true);
    }

    public void registerRedeemCode(String code, Map<String, Object> rewards) {
        redeemCodes.put(code, rewards);
    }

    public void registerProduct(APIAP iap) {
        products.add(iap);
    }
}

// Stand-in for the publishing SDK (see AppicPubSdk).
package com.veldaro.sdk.pub.listener;

public interface APOrderCheckListener {
    void checkFailed(String orderID);

    void orderNotCompleted(String orderID);

    void orderCompleted(String orderID);

    void orderHasAlreadyCheckedBefore(String orderID);
}

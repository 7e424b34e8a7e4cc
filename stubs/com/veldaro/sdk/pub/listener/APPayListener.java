// Stand-in for the publishing SDK (see AppicPubSdk).
package com.veldaro.sdk.pub.listener;

public interface APPayListener {
    void paySuccess(String iapID, String orderID);

    void payFailed(String iapID, String orderID, int code, String message);
}

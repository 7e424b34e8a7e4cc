// Stand-in for the publishing SDK (see AppicPubSdk).
package com.veldaro.sdk.pub.listener;

import java.util.Map;

public interface APRedeemListener {
    void redeemSuccess(String code, Map<String, Object> rewards);

    void redeemFailed(String code, int errorCode, String message);
}

// Stand-in for the publishing SDK (see AppicPubSdk).
package com.veldaro.sdk.pub.listener;

public interface APExitListener {
    void onSuccess();

    void onFailure(int code, String message);

    void onCancel();
}

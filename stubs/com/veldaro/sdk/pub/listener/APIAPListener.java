// Stand-in for the publishing SDK (see AppicPubSdk).
package com.veldaro.sdk.pub.listener;

import com.veldaro.sdk.pub.APIAP;

import java.util.List;

public interface APIAPListener {
    void success(List<APIAP> iapList);

    void failed(int errorCode, String errorMsg);
}

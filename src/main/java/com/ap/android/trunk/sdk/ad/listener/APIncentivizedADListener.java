/*
 * Rewarded video callbacks without ad arguments: load and show results, skip, click and
 * completion.
 */
package com.ap.android.trunk.sdk.ad.listener;

/**
 * The rewarded video's listener.
 */
public interface APIncentivizedADListener {

    void showFailed(String message);

    void showSkip();

    void loadSuccess();

    void loadFailed(String message);

    void clicked();

    void showComplete();
}

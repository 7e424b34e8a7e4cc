package com.ap.android.trunk.sdk.ad.wall;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ap.android.trunk.sdk.ad.utils.ADConfig;

/**
 * The wall: a dialog holding a WebView on the config's wall page. A page that fails to load is
 * reported to the listener with the call's uuid.
 */
public class APWallDialog {

    public static void show(Activity activity, final String uuid, final APWallListener listener) {
        Dialog dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onShowFailed(uuid, description);
            }
        });
        webView.loadUrl(ADConfig.getString("wall_url"));
        dialog.setContentView(webView);
        dialog.show();
    }
}

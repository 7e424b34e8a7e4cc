/*
 * Loads one native ad in two asynchronous steps. load sends the HTTP request on a new thread and
 * posts the outcome to the main looper. There, onMaterial fills a Material from the JSON and, when
 * the style's picture field is set, fetches that picture through ImageLoader before reporting
 * onLoaded. The style and the size from setSize are read when the URL is built, so they must be
 * set before load. getTitle, getDescription and renderView read material and need a successful
 * answer first.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.ap.android.trunk.sdk.ad.utils.ImageLoader;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A native ad of the own platform: its material is fetched from the config's api_url, then the
 * icon or the image, as the load style asks, is loaded before the ad counts as loaded.
 */
public class APIAPNative extends APNativeBase {
    private static final String TAG = "APIAPNative";

    public enum MaterialLoadStyle {
        ICON, IMAGE
    }

    /**
     * ICON unless changed; IMAGE puts the picture into the inherited images list rather than into
     * the material.
     */
    private MaterialLoadStyle materialLoadStyle = MaterialLoadStyle.ICON;
    /**
     * Null until a server answer is parsed; the getters and renderView fail on it before that.
     */
    private Material material;

    /**
     * What the server sent for one ad.
     */
    public class Material {
        public String title;
        public String description;
        public String clickUrl;
        public String template;
        public Bitmap icon;

        /**
         * A click on the view opens the click URL and is reported as the ad's click.
         */
        public void bindView(ViewGroup container, View view) {
            // Only the given view gets the click handler; the container argument is not used.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A failure to open the URL is logged and swallowed, and the click is
                        // still reported to the listener.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
                    } catch (Exception e) {
                        LogUtils.w(TAG, "open " + clickUrl + " failed: " + e);
                    }
                    listener.onClicked(APIAPNative.this);
                }
            });
        }
    }

    public APIAPNative(Activity activity, APBaseAD.ADType adType, APBaseAD.ADInfo adInfo, String platformSlotID,
                       String slotID, APNativeFitListener listener) {
        super(activity, adType, adInfo, platformSlotID, slotID, listener);
    }

    public void setMaterialLoadStyle(MaterialLoadStyle materialLoadStyle) {
        this.materialLoadStyle = materialLoadStyle;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public String getTitle() {
        return material.title;
    }

    @Override
    public String getDescription() {
        return material.description;
    }

    /**
     * Asks the server off the main thread; an answer other than 200 is no fill.
     */
    @Override
    public void load() {
        // Posting through this handler brings both the success and the failure path back to the
        // main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String error = null;
                try {
                    // The app and slot IDs are URL-encoded; width and height are 0 unless setSize
                    // was called. IMAGE style at 1080x1920 ends in
                    // "&width=1080&height=1920&style=image".
                    String url = ADConfig.getString("api_url") + "?app_id=" + URLEncoder.encode(adInfo.appId, "UTF-8")
                            + "&slot_id=" + URLEncoder.encode(platformSlotID, "UTF-8") + "&width=" + width
                            + "&height=" + height + "&style=" + materialLoadStyle.name().toLowerCase();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // getResponseCode sends the request; any status other than 200 becomes the
                        // "no fill." failure and the body is not read.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            error = "no fill.";
                        } else {
                            try (InputStream in = connection.getInputStream()) {
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                byte[] buffer = new byte[4096];
                                // Copies the body in 4 KB chunks until read returns -1.
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                                // A body that is not valid JSON throws here and becomes the
                                // failure message in the catch below.
                                answer = new JSONObject(out.toString("UTF-8"));
                            }
                        }
                    } finally {
                        // Disconnects in finally, so the connection is released even when reading
                        // or parsing throws.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any exception, from encoding, networking or JSON, turns into the failure
                    // message through its toString.
                    error = e.toString();
                }
                // Copied into final locals so the posted Runnable can read them.
                final JSONObject json = answer;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer always comes with an error set, because every path that
                        // leaves answer null assigns error.
                        if (json == null) {
                            listener.onLoadFailed(APIAPNative.this, message);
                        } else {
                            onMaterial(json);
                        }
                    }
                });
            }
        }).start();
    }

    private void onMaterial(JSONObject json) {
        material = new Material();
        material.title = json.optString("title");
        material.description = json.optString("description");
        material.clickUrl = json.optString("click_url");
        // The null fallback keeps an absent template null instead of an empty string.
        material.template = json.optString("template", null);
        // optString returns "" for a missing key, so an answer without the picture still counts as
        // loaded, just without a bitmap.
        String picture = json.optString(materialLoadStyle == MaterialLoadStyle.ICON ? "icon" : "image");
        if (picture.isEmpty()) {
            listener.onLoaded(this);
            return;
        }
        ImageLoader.load(activity, picture, new ImageLoader.Callback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // ICON style sets material.icon, while IMAGE style appends to images, where
                // APSplash reads index 0.
                if (materialLoadStyle == MaterialLoadStyle.ICON) {
                    material.icon = bitmap;
                } else {
                    images.add(bitmap);
                }
                listener.onLoaded(APIAPNative.this);
            }

            @Override
            public void onBitmapFailed() {
                listener.onLoadFailed(APIAPNative.this, "material image failed to load.");
            }
        });
    }

    /**
     * Shows the material's HTML template.
     */
    @Override
    public View renderView(ViewGroup parent, int width, int height) {
        WebView webView = new WebView(activity);
        // The template is loaded as HTML with no base URL, so relative links in it have nothing to
        // resolve against.
        webView.loadDataWithBaseURL(null, material.template, "text/html", "UTF-8", null);
        return webView;
    }
}

/*
 * Starts a new thread per call that fetches the URL with HttpURLConnection, decodes the body into
 * a Bitmap, then posts the outcome to the main looper. Exactly one callback runs per call:
 * onBitmapLoaded with a non-null bitmap, or onBitmapFailed after any exception or an undecodable
 * body.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread and answers on the main thread.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    public interface Callback {
        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapFailed();
    }

    public static void load(Context context, final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        // decodeStream returns null for data it cannot decode, which leads to
                        // onBitmapFailed just like a network error.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Runs even when reading or decoding throws, so the connection is released
                        // either way.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    LogUtils.w(TAG, "load " + url + " failed: " + e);
                }
                // Copied into a final local because bitmap is reassigned and the anonymous
                // Runnable can only capture final values.
                final Bitmap result = bitmap;
                // The Handler is bound to the main looper, so callbacks can touch views even
                // though the download ran on this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onBitmapLoaded(result);
                        } else {
                            callback.onBitmapFailed();
                        }
                    }
                });
            }
        }).start();
    }
}

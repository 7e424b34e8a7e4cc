/*
 * Holds the fields shared by every native platform ad: activity, ad type, config entry, slot IDs,
 * listener, requested size and container. It also supplies defaults that subclasses override. load
 * fails through the listener at once, renderView, getTitle and getDescription return null, and
 * notifyShown only logs. images collects bitmaps for the ad types to read, and destroy empties
 * that list.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad of one platform, whose material the ad types lay out themselves. The wrapped
 * third-party SDKs are not part of this build, so a subclass that does not load for itself reports
 * that as its load failure.
 */
public abstract class APNativeBase {
    private static final String TAG = "APNativeBase";

    public enum MaterialType {
        ICON, IMAGE
    }

    public MaterialType materialType = MaterialType.ICON;
    /**
     * Filled by subclasses during load; APSplash shows its first entry.
     */
    public List<Bitmap> images = new ArrayList<>();
    protected final Activity activity;
    protected final APBaseAD.ADType adType;
    protected final APBaseAD.ADInfo adInfo;
    protected final String platformSlotID;
    protected final String slotID;
    protected final APNativeFitListener listener;
    /**
     * Stays 0 until setSize, and subclasses read it when they build their requests.
     */
    protected int width;
    protected int height;
    protected ViewGroup container;

    public APNativeBase(Activity activity, APBaseAD.ADType adType, APBaseAD.ADInfo adInfo, String platformSlotID,
                        String slotID, APNativeFitListener listener) {
        this.activity = activity;
        this.adType = adType;
        this.adInfo = adInfo;
        this.platformSlotID = platformSlotID;
        this.slotID = slotID;
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void load() {
        // The failure arrives synchronously on the caller's thread, so an owner inside startLoad
        // counts it before load returns.
        listener.onLoadFailed(this, adInfo.platform + " sdk is not part of this build.");
    }

    public void notifyShown() {
        LogUtils.i(TAG, adInfo.platform + " native ad shown in slot " + slotID);
    }

    public View renderView(ViewGroup parent, int width, int height) {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public void bindContainer(ViewGroup container) {
        this.container = container;
    }

    public void destroy() {
        // Only the bitmap list is cleared; the listener, activity and container references remain.
        images.clear();
    }
}

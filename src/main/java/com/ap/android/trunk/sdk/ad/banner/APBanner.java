/*
 * Fills a caller-supplied container with a rotating banner ad. The ad is picked from whichever ad
 * sources have loaded. loadBanner inserts a fixed 300x50 dp inner container and starts loading
 * through the base class, which hands each source key to loadPlatformAd; every loader reports back
 * through adLoaded, adLoadFailed or adClicked with an ADResult carrying weight, key, ad object and
 * the round's load timestamp. showChosenAd picks one loaded ad, puts its view in the inner
 * container, destroys the previous ad and reschedules itself on refreshHandler every
 * refreshInterval seconds. Pause/resume and showAd/hide gate showing through activityPaused,
 * container visibility and showPending.
 */
package com.ap.android.trunk.sdk.ad.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.listener.AdListenerDispatcher;
import com.ap.android.trunk.sdk.ad.listener.APBannerADListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.GAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.HeadAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.IMBAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.TickAPNative;
import com.ap.android.trunk.sdk.ad.utils.ADConfig;
import com.ap.android.trunk.sdk.ad.utils.APPixelUtils;
import com.ap.android.trunk.sdk.ad.utils.ImageLoader;
import com.ap.android.trunk.sdk.core.base.ad.AdBanner;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class APBanner extends APBaseAD {
    /**
     * Bundled drawable names used as fallback backgrounds by getBackgroundBitmap when no
     * configured background bitmap has arrived; each built view picks one of these five at random.
     */
    private static final String[] BANNER_DRAWABLE_NAMES = {
            "appic_ad_banner1", "appic_ad_banner2", "appic_ad_banner3", "appic_ad_banner4", "appic_ad_banner5"
    };
    private static final String TAG = "APBanner";
    /**
     * The constant DEFAULT_INDEX.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * Message code for refreshHandler; every sender removes pending messages with this code first,
     * so at most one refresh is queued at a time.
     */
    private static final int MSG_REFRESH = 0;
    /**
     * Shared by all instances and seeded from the current time; it only picks the fallback
     * background index.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Decoded fallback backgrounds keyed by drawable name, so each name is decoded at most once
     * per banner; the bitmaps are recycled and the map cleared in onDestroy.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * The Show pending.
     */
    boolean activityPaused, showPending, immediatelyShowAfterLoad = true;
    /**
     * The Refresh interval.
     */
    int refreshInterval;
    /**
     * The Ad container.
     */
    ViewGroup bannerContainer, innerContainer;
    /**
     * The Chosen ad.
     */
    APBaseAD.ADResult chosenAd;
    /**
     * The Refresh handler.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Only MSG_REFRESH is handled; any other message code is ignored.
            if (message.what == MSG_REFRESH) {
                LogUtils.i(TAG, "banner refresh.");
                showChosenAd();
            }
        }
    };
    /**
     * Raw style values from the slot config, filled in the constructor: the two colors are hex
     * digits without a leading '#', and the URL names the background image to download.
     */
    private String titleColor;
    private String descriptionColor;
    private String backgroundImageUrl;
    /**
     * Set asynchronously by the ImageLoader callback; until it arrives, and if the download fails,
     * getBackgroundBitmap falls back to the bundled drawables.
     */
    Bitmap backgroundBitmap;
    /**
     * Assigned only in loadInmobiNativeAd, where it keeps the most recently created inmobi_native
     * ad object.
     */
    private Object nativeAdHolder;

    /**
     * Instantiates a new Ap banner.
     *
     * @param activity the activity
     * @param adUnitID the ad unit id
     * @param listener the listener
     */
    public APBanner(final Activity activity, final String adUnitID, final APBannerADListener listener) {
        // Registers the banner ad type and the config keys for retry count, retry interval and
        // name with the base class; setAdListener right after installs the wrapped banner listener
        // into listenerHolder.
        super(activity, adUnitID, ADType.AD_TYPE_BANNER.value, "ad_banner_retry_count", "ad_banner_retry_interval",
                "ad_banner", new AdListenerDispatcher(null, null, null));
        setAdListener(listener);
        // ADConfig must be initialized before the slot's config map is read.
        ADConfig.init(this.activity);
        Map<String, Object> banner = ADConfig.getSlotConfig(getSlotID());
        // A missing key leaves only its own field null. A slot missing from the config makes
        // banner null, and the catch leaves all three unset.
        try {
            titleColor = Objects.toString(banner.get("native_banner_title_color"), null);
            descriptionColor = Objects.toString(banner.get("native_banner_description_color"), null);
            backgroundImageUrl = Objects.toString(banner.get("native_banner_background_image"), null);
        } catch (Exception e) {
        }

        // The background download starts at construction so the image can be ready before the
        // first view is built; a failed download leaves backgroundBitmap null and the bundled
        // drawables are used.
        if (backgroundImageUrl != null) {
            LogUtils.i(TAG, "download banner background bitmap: " + backgroundImageUrl);
            ImageLoader.load(this.activity, backgroundImageUrl, new ImageLoader.Callback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    backgroundBitmap = bitmap;
                }

                @Override
                public void onBitmapFailed() {

                }
            });
        }
        ADConfig.init(this.activity);
        // Initial refresh period; reloadAd reads it again so later config changes affect refresh
        // timing.
        refreshInterval = ADConfig.getBannerRefreshInterval();

    }

    /**
     * Starts the same asynchronous background download the constructor starts; a later
     * onBitmapLoaded overwrites backgroundBitmap, so only views built after it arrives show the
     * new image.
     */
    private void loadBackgroundImage() {
        if (backgroundImageUrl != null) {
            LogUtils.i(TAG, "download banner background bitmap: " + backgroundImageUrl);
            ImageLoader.load(activity, backgroundImageUrl, new ImageLoader.Callback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    backgroundBitmap = bitmap;
                }

                @Override
                public void onBitmapFailed() {

                }
            });
        }
    }

    /**
     * Rereads the three style values from the slot config. A null slot map throws on the first
     * read inside the try, leaving all three earlier values in place; a throw on a later line
     * keeps the values already updated.
     */
    private void loadStyleConfig() {
        ADConfig.init(activity);
        Map<String, Object> banner = ADConfig.getSlotConfig(getSlotID());
        try {
            titleColor = Objects.toString(banner.get("native_banner_title_color"), null);
            descriptionColor = Objects.toString(banner.get("native_banner_description_color"), null);
            backgroundImageUrl = Objects.toString(banner.get("native_banner_background_image"), null);
        } catch (Exception e) {
        }
    }

    /**
     * Config colors are stored without a leading '#', e.g. "FF0000" becomes "#FF0000". Null, empty
     * or unparsable values give opaque white (Color.WHITE).
     */
    private int getTitleColor() {
        if (titleColor == null || titleColor.equals("")) return Color.WHITE;
        try {
            return Color.parseColor("#" + titleColor);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /**
     * Same rule as getTitleColor for the description text: for example "zz" becomes "#zz",
     * Color.parseColor throws IllegalArgumentException, and Color.WHITE is returned.
     */
    private int getDescriptionColor() {
        if (descriptionColor == null || descriptionColor.equals("")) return Color.WHITE;
        try {
            return Color.parseColor("#" + descriptionColor);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }


    /**
     * Wraps the caller's listener, which may be null, so the banner can react to load results. A
     * failure is forwarded and then reloadAd starts another round. A success is forwarded and
     * triggers a show only while immediatelyShowAfterLoad is set; later successes wait for the
     * next scheduled refresh to be shown. Clicks are only forwarded.
     */
    private void setAdListener(final APBannerADListener listener) {
        listenerHolder.bannerListener = new APBannerADListener() {
            @Override
            public void fail(final APBaseAD ad, final String error, final String slotID) {
                if (listener != null) listener.fail(ad, error, slotID);
                reloadAd();
            }

            @Override
            public void success(final APBaseAD ad, final String slotID) {
                if (listener != null) listener.success(ad, slotID);
                if (immediatelyShowAfterLoad) {
                    LogUtils.i(TAG, "banner load success, and immediatelyShowAfterLoad is true, so show the chosen one immediately." );
                    // The flag is cleared before showChosenAd because that call may set it true
                    // again when it finds the loaded list empty.
                    immediatelyShowAfterLoad = false;
                    showChosenAd();
                }
            }

            @Override
            public void click(final APBaseAD ad, final String slotID) {
                if (listener != null) listener.click(ad, slotID);
            }

        };
    }

    /**
     * Rereads the refresh interval before the base class reloads, so the next scheduled refresh
     * uses the current config value.
     */
    @Override
    public final void reloadAd() {
        ADConfig.init(activity);
        refreshInterval = ADConfig.getBannerRefreshInterval();
        super.reloadAd();
    }

    /**
     * Collects first and removes afterwards, because removing while indexing would shift later
     * children down and skip some. Only VISIBLE children are removed: a vivo view added hidden
     * during loading stays in place so showChosenAd can reveal it later.
     */
    private void removeVisibleChildren() {
        List<View> tobeRemove = new ArrayList<>();
        if (innerContainer.getChildCount() > 0) {
            for (int i = 0; i < innerContainer.getChildCount(); i++) {
                View child = innerContainer.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    tobeRemove.add(child);
                }
            }
        }
        for (View view : tobeRemove) {
            innerContainer.removeView(view);
        }
    }

    /**
     * Shows a banner only when the container exists, is VISIBLE and the activity is not paused;
     * otherwise it sets showPending so onResume or showAd can retry it. Each pass with loaded ads
     * swaps the current ad for a newly chosen one and schedules the next refresh, even when the
     * swap threw.
     */
    private void showChosenAd() {
        LogUtils.i(TAG, "show chosen banner ad.");
        if (bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE && !activityPaused) {
            showPending = false;
            // With nothing loaded, an immediate load is requested and the flag is set so the next
            // success shows at once. This path schedules no refresh; the success callback restarts
            // the cycle.
            if (loadedAds.size() == 0) {
                LogUtils.i(TAG, "loaded ad list is empty, show banner ad failed, reload immediately.");
                loadImmediately();
                immediatelyShowAfterLoad = true;
            } else {

                // The previous ad object is kept in oldHolder and destroyed only in finally, after
                // the new view has been added.
                ADResult oldHolder = null;
                try {
                    if (chosenAd != null) {
                        oldHolder = chosenAd;
                        chosenAd = null;
                    }
                    // Takes the previous ad's view, and any other visible child, out of
                    // innerContainer before the new view goes in; hidden vivo views stay.
                    removeVisibleChildren();

                    immediatelyShowAfterLoad = false;
                    // chooseAd comes from the base class. If it returned null, the next line would
                    // throw NullPointerException, which the catch below logs while finally still
                    // schedules the next refresh.
                    chosenAd = chooseAd();
                    LogUtils.i(TAG, "chosen banner ad is: " + chosenAd.platform);
                    // The impression is reported as soon as the ad is chosen, before its view is
                    // built or added.
                    reportAdEvent(chosenAd.platform, chosenAd.adInfo.slotId, APBaseAD.ADEvent.AD_EVENT_IMPRESSION);

                    // Maps the source key to a rendering branch. An unlisted key keeps -1, reaches
                    // the default branch, leaves nativeView null and is only logged, but adShown
                    // is still called.
                    int type = -1;
                    switch (chosenAd.platform) {
                        case "gdt":
                            type = 0;
                            break;
                        case "tt":
                            type = 1;
                            break;
                        case "inmobi":
                            type = 2;
                            break;
                        case "tick":
                            type = 3;
                            break;
                        case "mintegral":
                            type = 4;
                            break;
                        case "inmobi_native":
                            type = 5;
                            break;
                        case "vivo":
                            type = 6;
                            break;
                        case "veldaro":
                            type = 7;
                            break;
                        case "tt_native":
                            type = 8;
                            break;
                        case "tick_native":
                            type = 9;
                            break;
                    }
                    View nativeView = null;
                    switch (type) {
                        // The five plain banner sources (gdt, tt, mintegral, inmobi, tick) supply
                        // a ready-made view through AdBanner.getView.
                        case 0:
                        case 1:
                        case 4: {
                            nativeView = ((AdBanner) chosenAd.ad).getView();
                        }
                        break;
                        case 2: {
                            nativeView = ((AdBanner) chosenAd.ad).getView();
                        }
                        break;
                        case 3: {
                            nativeView = ((AdBanner) chosenAd.ad).getView();
                        }
                        break;
                        // The view is rendered at WRAP_CONTENT height, but it is still added below
                        // with MATCH_PARENT params.
                        case 5: {
                            APNativeBase anbn = (APNativeBase) chosenAd.ad;
                            anbn.notifyShown();
                            nativeView = anbn.renderView(innerContainer, innerContainer.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        break;
                        // For vivo, nativeView stays null, so nothing is added below and the else
                        // branch logs; the view is already a child of innerContainer.
                        case 6: {
                            // the vivo view was added hidden while loading, so it only has to be revealed
                            AdBanner nativeAd = ((AdBanner) chosenAd.ad);
                            View vivoView = nativeAd.getView();
                            if (vivoView != null) vivoView.setVisibility(View.VISIBLE);
                        }
                        break;
                        // veldaro material with a template is rendered by the ad itself.
                        // Otherwise it is built from the shared banner layout and bound to the
                        // container for click handling.
                        case 7: {
                            APIAPNative anbn = (APIAPNative) chosenAd.ad;
                            anbn.notifyShown();
                            if (anbn.getMaterial().template != null) {
                                nativeView = anbn.renderView(innerContainer, innerContainer.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                            } else {
                                nativeView = buildBannerView(anbn);
                                anbn.getMaterial().bindView(innerContainer, nativeView);
                            }
                        }
                        break;
                        // tt_native is drawn with the shared banner layout. The built view itself
                        // is passed to bindContainer, so the whole inflated banner is handed to
                        // the ad.
                        case 8: {
                            HeadAPNative anbn = (HeadAPNative) chosenAd.ad;
                            nativeView = buildBannerView(anbn);
                            anbn.bindContainer((ViewGroup) nativeView);
                            anbn.notifyShown();
                        }
                        break;
                        // tick_native follows the same steps as tt_native: shared layout,
                        // bindContainer with the built view, then notifyShown.
                        case 9: {
                            TickAPNative anbn = (TickAPNative) chosenAd.ad;
                            nativeView = buildBannerView(anbn);
                            anbn.bindContainer((ViewGroup) nativeView);
                            anbn.notifyShown();
                        }
                        default:
                            break;
                    }
                    // MATCH_PARENT makes the ad view fill innerContainer, which loadBanner sized
                    // to 300x50 dp.
                    if (nativeView != null) {
                        innerContainer.addView(nativeView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        LogUtils.i(TAG, "chosen ad's banner view is null, what happend." );
                    }
                    // Reports to the base class which result is now displayed.
                    adShown(chosenAd);

                } catch (Exception e) {
                    // The exception is swallowed so that a broken ad cannot escape the handler
                    // callback; finally still keeps the refresh cycle running.
                    e.printStackTrace();
                } finally {
                    // The next refresh is scheduled even when choosing or rendering threw, so a
                    // failed refresh does not stop the banner's refreshes. refreshHandler is null
                    // after onActivityDestroyed. Removing pending messages first keeps at most one
                    // refresh queued. The interval is in seconds, e.g. 30 gives a 30000 ms delay.
                    if (refreshHandler != null) {
                        refreshHandler.removeMessages(MSG_REFRESH);
                        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, refreshInterval * 1000);
                    }
                    // The old ad is destroyed only after the new one has taken its place, so its
                    // resources are not released while it is still on screen.
                    if (oldHolder != null) destroyAd(oldHolder);
                }
            }
        } else {
            LogUtils.i(TAG, "banner container maybe hided or activity maybe paused, do not show banenr ad now." );
            showPending = true;
        }

    }

    /**
     * Builds a banner view for a tt_native ad from the shared layout, looked up by resource name.
     * The layout is inflated with a null root, so it gets its layout params only when showChosenAd
     * adds it. Title and description use the configured colors. The first image becomes the icon;
     * without images the icon is set GONE so it takes no space. The background is the downloaded
     * bitmap or a random bundled drawable.
     */
    private View buildBannerView(HeadAPNative anbn) {
        android.view.LayoutInflater inflater = activity.getLayoutInflater();
        int layoutId = IdentifierGetter.getLayoutIdentifier(activity, "veldaro_api_banner_layout");
        View ret = inflater.inflate(layoutId, null);
        ImageView iconView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_iconView"));
        TextView titleView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_titleView"));
        TextView descView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_descView"));

        titleView.setTextColor(getTitleColor());
        descView.setTextColor(getDescriptionColor());

        titleView.setText(anbn.getTitle());
        descView.setText(anbn.getDescription());

        if (anbn.images != null && anbn.images.size() > 0) {
            iconView.setImageBitmap(anbn.images.get(0));
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iconView.setVisibility(View.GONE);
        }

        Bitmap background = getBackgroundBitmap();
        if (background != null) {
            try {
                // From API 16 the view gets setBackground with the activity's Resources, so the
                // bitmap is scaled for the screen density. Older versions use the deprecated
                // setBackgroundDrawable with the Resources-less BitmapDrawable constructor. Any
                // exception leaves the layout's own background.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ret.setBackground(new BitmapDrawable(activity.getResources(), background));
                } else {
                    ret.setBackgroundDrawable(new BitmapDrawable(background));
                }
            } catch (Exception e) {

            }
        }

        return ret;
    }

    /**
     * Same view construction as the tt_native builder, for a tick_native ad: first image as icon,
     * or a GONE icon when the list is null or empty.
     */
    private View buildBannerView(TickAPNative anbn) {
        android.view.LayoutInflater inflater = activity.getLayoutInflater();
        int layoutId = IdentifierGetter.getLayoutIdentifier(activity, "veldaro_api_banner_layout");
        View ret = inflater.inflate(layoutId, null);
        ImageView iconView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_iconView"));
        TextView titleView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_titleView"));
        TextView descView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_descView"));

        titleView.setTextColor(getTitleColor());
        descView.setTextColor(getDescriptionColor());

        titleView.setText(anbn.getTitle());
        descView.setText(anbn.getDescription());

        if (anbn.images != null && anbn.images.size() > 0) {
            iconView.setImageBitmap(anbn.images.get(0));
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iconView.setVisibility(View.GONE);
        }

        Bitmap background = getBackgroundBitmap();
        if (background != null) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ret.setBackground(new BitmapDrawable(activity.getResources(), background));
                } else {
                    ret.setBackgroundDrawable(new BitmapDrawable(background));
                }
            } catch (Exception e) {

            }
        }

        return ret;
    }

    /**
     * Same view construction as the other builders, except the icon comes from the material's icon
     * bitmap instead of an image list; a null icon hides the icon view.
     */
    private View buildBannerView(APIAPNative anbn) {
        android.view.LayoutInflater inflater = activity.getLayoutInflater();
        int layoutId = IdentifierGetter.getLayoutIdentifier(activity, "veldaro_api_banner_layout");
        View ret = inflater.inflate(layoutId, null);
        ImageView iconView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_iconView"));
        TextView titleView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_titleView"));
        TextView descView = ret.findViewById(IdentifierGetter.getIDIdentifier(activity, "veldaro_api_banner_layout_descView"));

        titleView.setTextColor(getTitleColor());
        descView.setTextColor(getDescriptionColor());

        titleView.setText(anbn.getTitle());
        descView.setText(anbn.getDescription());

        if (anbn.getMaterial().icon != null) {
            iconView.setImageBitmap(anbn.getMaterial().icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iconView.setVisibility(View.GONE);
        }

        Bitmap background = getBackgroundBitmap();
        if (background != null) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ret.setBackground(new BitmapDrawable(activity.getResources(), background));
                } else {
                    ret.setBackgroundDrawable(new BitmapDrawable(background));
                }
            } catch (Exception e) {

            }
        }

        return ret;
    }

    /**
     * Prefers the downloaded background. Otherwise it picks an index from nextInt(5), so 0 to 4.
     * For example, index 2 gives "appic_ad_banner3": the first time, getIdentifier looks up that
     * drawable in the app package, decodeResource decodes it and the bitmap is cached; later picks
     * of index 2 return the cached bitmap.
     */
    private Bitmap getBackgroundBitmap() {
        if (backgroundBitmap != null) return backgroundBitmap;
        int idx = random.nextInt(BANNER_DRAWABLE_NAMES.length);
        String drawableName = BANNER_DRAWABLE_NAMES[idx];
        if (bitmapCache.containsKey(drawableName)) {
            return bitmapCache.get(drawableName);
        } else {
            int defaultBannerBackground = activity.getResources().getIdentifier(drawableName, "drawable", activity.getPackageName());
            Bitmap b = BitmapFactory.decodeResource(activity.getResources(), defaultBannerBackground);
            bitmapCache.put(drawableName, b);
            return b;
        }
    }

    /**
     * Clears the paused flag; if a show was skipped while paused or hidden, an immediate refresh
     * is queued.
     */
    @Override
    public final void onResume() {
        activityPaused = false;
        if (showPending) {
            refreshIfPending();
        }
    }

    @Override
    public final void onReady() {

    }

    @Override
    public final void onExpose() {

    }

    @Override
    public final void onClose() {

    }

    @Override
    public final void onSkip() {

    }

    @Override
    public final void onStop() {

    }

    /**
     * Only sets the flag. A refresh already queued still fires, but showChosenAd then sets
     * showPending instead of showing and schedules nothing, so refreshing stops until onResume or
     * showAd.
     */
    @Override
    public final void onPause() {
        activityPaused = true;
    }

    /**
     * Drops the queued refresh and nulls the handler, so nothing reschedules afterwards;
     * refreshIfPending and showChosenAd check for null.
     */
    @Override
    public final void onActivityDestroyed() {
        LogUtils.i(TAG, "relied on activity is destroyed, unregister lifecycle callbacks." );
        refreshHandler.removeMessages(MSG_REFRESH);
        refreshHandler = null;
    }

    /**
     * The source keys this banner supports; each one has a case in loadPlatformAd.
     */
    @Override
    public final List<String> getPlatforms() {
        return Arrays.asList(
                "gdt", "tt", "tt_native", "veldaro", "inmobi_native", "inmobi", "vivo", "tick", "tick_native", "mintegral"
        );
    }

    /**
     * Sends each source key to its loader. An unknown key is reported as a failed result with
     * weight 0 and a null ad.
     */
    @Override
    public final void loadPlatformAd(final String key, final ADInfo adInfo) {
        switch (key) {
            case "gdt":
                loadGdtAd(adInfo);
                break;
            case "tt":
                loadTtAd(adInfo);
                break;
            case "tt_native":
                loadTtNativeAd(adInfo);
                break;
            case "veldaro":
                loadVeldaroAd(adInfo);
                break;
            case "inmobi_native":
                loadInmobiNativeAd(adInfo);
                break;
            case "inmobi":
                loadInmobiAd(adInfo);
                break;
            case "vivo":
                loadVivoAd(adInfo);
                break;
            case "tick":
                loadTickAd(adInfo);
                break;
            case "tick_native":
                loadTickNativeAd(adInfo);
                break;
            case "mintegral":
                loadMintegralAd(adInfo);
                break;
            default:
                adLoadFailed(new APBaseAD.ADResult(0, key, null, loadTimestamp, adInfo), "no avaliable ad platform.");
                break;
        }

    }

    /**
     * Weight and loadTimestamp are captured when the request is made, so late callbacks still
     * carry this round's timestamp. The ad object goes into the result only on onAdReady; failure
     * and click results carry null. The mintegral ad is created with the raw slot id and then
     * loaded.
     */
    private void loadMintegralAd(final ADInfo adInfo) {
        final String slotId = adInfo.slotId;
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        AdBanner ad = AdManager.getInstance().getAdBanner("mintegral");
        ad.create(activity, slotId, new AdListener() {

            @Override
            public void onAdReady() {
                adLoaded(new APBaseAD.ADResult(weight, "mintegral", ad, timeStamp, adInfo));
            }

            @Override
            public void onAdFail(String message) {
                adLoadFailed(new APBaseAD.ADResult(weight, "mintegral", null, timeStamp, adInfo), message);
            }

            @Override
            public void onAdClick() {
                adClicked(new APBaseAD.ADResult(weight, "mintegral", null, timeStamp, adInfo));
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdPresent() {

            }

        });
        ad.loadAd(null);
    }

    /**
     * Creates a tick_native ad for this slot, reporting results under that key with the native
     * object on success. It asks for icon material at 300x50, set before load() is called.
     */
    private void loadTickNativeAd(ADInfo adInfo) {
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        TickAPNative anbn = new TickAPNative(activity, APBaseAD.ADType.AD_TYPE_BANNER, adInfo, adInfo.slotId, getSlotID(), new APNativeFitListener() {

            @Override
            public void onLoaded(final APNativeBase bn) {
                adLoaded(new ADResult(weight, "tick_native", bn, timeStamp, adInfo));
            }

            @Override
            public void onLoadFailed(final APNativeBase bn, final String message) {
                adLoadFailed(new ADResult(weight, "tick_native", null, timeStamp, adInfo), message);
            }

            @Override
            public void onClosed(final APNativeBase bn) {
                adClose();
            }

            @Override
            public void onClicked(final APNativeBase bn) {
                adClicked(new ADResult(weight, "tick_native", null, timeStamp, adInfo));
            }

            @Override
            public void onStatusChanged(final APNativeBase bn, final int status) {

            }

            @Override
            public void onMessage(final APNativeBase bn, final String message) {

            }

            @Override
            public void onVideoLoaded(final APNativeBase bn) {

            }

            @Override
            public void onVideoLoadFailed(final APNativeBase bn) {

            }

            @Override
            public void onPlayStart(final APNativeBase bn) {

            }

            @Override
            public void onPlayComplete(final APNativeBase bn) {

            }

        });
        anbn.materialType = TickAPNative.MaterialType.ICON;
        anbn.setSize(300, 50);
        anbn.load();
    }

    /**
     * Passes the tick source its settings as a JSON string: the banner's slot id, the source's
     * slot id, a 300x50 size, the express flag (ADConfig.isExpress is asked with true here, with
     * false in loadTtAd) and the mobile-network download setting. prepareConfig runs before the
     * express flag is read.
     */
    private void loadTickAd(ADInfo adInfo) {
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        final String slotId = adInfo.slotId;
        prepareConfig();
        boolean express = ADConfig.isExpress(getSlotID(), true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_group_id", getSlotID());
            jsonObject.put("slot_id", slotId);
            jsonObject.put("width", 300);
            jsonObject.put("height", 50);
            jsonObject.put("express", express);
            jsonObject.put("is_mobile_network_directly_download", APAD.isMobileNetworkDirectlyDownload());
        } catch (JSONException e) {
            // A JSONException is only logged; create still receives whatever keys were put before
            // it.
            LogUtils.i(TAG, e.getMessage());
        }
        final AdBanner ad = AdManager.getInstance().getAdBanner("tick");
        ad.create(activity, jsonObject.toString(), new AdListener() {

            @Override
            public void onAdReady() {
                adLoaded(new ADResult(weight, "tick", ad, timeStamp, adInfo));
            }

            @Override
            public void onAdFail(String message) {
                adLoadFailed(new ADResult(weight, "tick", null, timeStamp, adInfo), message);
            }

            @Override
            public void onAdClick() {
                adClicked(new ADResult(weight, "tick", null, timeStamp, adInfo));
            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdPresent() {

            }

        });
        ad.loadAd(null);
    }

    /**
     * The vivo view exists right after create, before the ad is ready. It is added hidden to
     * innerContainer, and showChosenAd reveals it when chosen. If no view exists, the attempt is
     * reported as no fill, with the ad object in the result, and the ad is destroyed at once.
     */
    private void loadVivoAd(ADInfo adInfo) {
        final String slotId = adInfo.slotId;
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        LogUtils.i(TAG, "vivo banner load, slotID:" + slotId + ",weight:" + weight );
        final AdBanner ad = AdManager.getInstance().getAdBanner("vivo");
        ad.create(activity, slotId, new AdListener() {

            @Override
            public void onAdReady() {
                adLoaded(new ADResult(weight, "vivo", ad, timeStamp, adInfo));
            }

            @Override
            public void onAdFail(final String message) {
                adLoadFailed(new ADResult(weight, "vivo", null, timeStamp, adInfo), message);
            }

            @Override
            public void onAdClick() {
                adClicked(new ADResult(weight, "vivo", null, timeStamp, adInfo));
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdPresent() {

            }

        });
        View bannerView = ad.getView();
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);// 先隐藏起来
            innerContainer.addView(bannerView);
        } else {
            adLoadFailed(new ADResult(weight, "vivo", ad, timeStamp, adInfo), "no fill.");
            ad.destroyAd();
        }
    }

    /**
     * Same native-ad pattern as tick_native, keyed inmobi_native. No material type is set, and the
     * object is also kept in nativeAdHolder.
     */
    private void loadInmobiNativeAd(ADInfo adInfo) {
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        final IMBAPNative anbn = new IMBAPNative(activity, APBaseAD.ADType.AD_TYPE_BANNER, adInfo, adInfo.slotId, getSlotID(), new APNativeFitListener() {

            @Override
            public void onLoaded(final APNativeBase bn) {
                adLoaded(new ADResult(weight, "inmobi_native", bn, timeStamp, adInfo));
            }

            @Override
            public void onLoadFailed(final APNativeBase bn, final String message) {
                adLoadFailed(new ADResult(weight, "inmobi_native", null, timeStamp, adInfo), message);
            }

            @Override
            public void onClosed(final APNativeBase bn) {
                adClose();
            }

            @Override
            public void onClicked(final APNativeBase bn) {
                adClicked(new ADResult(weight, "inmobi_native", null, timeStamp, adInfo));
            }

            @Override
            public void onStatusChanged(final APNativeBase bn, final int status) {

            }

            @Override
            public void onMessage(final APNativeBase bn, final String message) {

            }

            @Override
            public void onVideoLoaded(final APNativeBase bn) {

            }

            @Override
            public void onVideoLoadFailed(final APNativeBase bn) {

            }

            @Override
            public void onPlayStart(final APNativeBase bn) {

            }

            @Override
            public void onPlayComplete(final APNativeBase bn) {

            }
        });
        nativeAdHolder = anbn;
        anbn.setSize(300, 50);
        anbn.load();
    }

    /**
     * CoreUtils.buildJson pairs the key and value arrays by position, so appID gets the source's
     * app id and slotID its slot id.
     */
    private void loadInmobiAd(ADInfo adInfo) {
        final String slotId = adInfo.slotId;
        final String appId = adInfo.appId;
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        final AdBanner ad = AdManager.getInstance().getAdBanner("inmobi");
        ad.create(activity, CoreUtils.buildJson(new String[] {"appID", "slotID"}, new Object[] {appId, slotId}),
                new AdListener() {

                    @Override
                    public void onAdReady() {
                        adLoaded(new ADResult(weight, "inmobi", ad, timeStamp, adInfo));
                    }

                    @Override
                    public void onAdFail(final String message) {
                        adLoadFailed(new ADResult(weight, "inmobi", null, timeStamp, adInfo), message);
                    }

                    @Override
                    public void onAdClick() {
                        adClicked(new ADResult(weight, "inmobi", null, timeStamp, adInfo));
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdPresent() {
                    }

                });
        ad.loadAd(null);
    }

    /**
     * Creates a veldaro native ad at 300x50 with icon material. In showChosenAd, a material with a
     * template renders itself; one without a template is built with buildBannerView.
     */
    private void loadVeldaroAd(ADInfo adInfo) {


        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        final APIAPNative anbn = new APIAPNative(activity, ADType.AD_TYPE_BANNER, adInfo, adInfo.slotId, getSlotID(),
                new APNativeFitListener() {

                    @Override
                    public void onLoaded(final APNativeBase bn) {
                        adLoaded(new ADResult(weight, "veldaro", bn, timeStamp, adInfo));
                    }

                    @Override
                    public void onLoadFailed(final APNativeBase bn, final String message) {
                        adLoadFailed(new ADResult(weight, "veldaro", null, timeStamp, adInfo), message);
                    }

                    @Override
                    public void onClosed(final APNativeBase bn) {
                        adClose();
                    }

                    @Override
                    public void onClicked(final APNativeBase bn) {
                        adClicked(new ADResult(weight, "veldaro", null, timeStamp, adInfo));
                    }

                    @Override
                    public void onStatusChanged(final APNativeBase bn, final int status) {

                    }

                    @Override
                    public void onMessage(final APNativeBase bn, final String message) {

                    }

                    @Override
                    public void onVideoLoaded(final APNativeBase bn) {

                    }

                    @Override
                    public void onVideoLoadFailed(final APNativeBase bn) {

                    }

                    @Override
                    public void onPlayStart(final APNativeBase bn) {

                    }

                    @Override
                    public void onPlayComplete(final APNativeBase bn) {

                    }
                });

        anbn.setSize(300, 50);
        anbn.setMaterialLoadStyle(APIAPNative.MaterialLoadStyle.ICON);
        anbn.load();
    }

    /**
     * Same native-ad pattern, keyed tt_native, asking for icon material at 300x50 before load().
     */
    private void loadTtNativeAd(ADInfo adInfo) {
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        final HeadAPNative apnNative = new HeadAPNative(activity, APBaseAD.ADType.AD_TYPE_BANNER, adInfo,
                adInfo.slotId, getSlotID(), new APNativeFitListener() {

            @Override
            public void onMessage(final APNativeBase anbn, final String message) {

            }

            @Override
            public void onLoaded(final APNativeBase anbn) {
                adLoaded(new ADResult(weight, "tt_native", anbn, timeStamp, adInfo));
            }

            @Override
            public void onLoadFailed(final APNativeBase anbn, final String message) {
                adLoadFailed(new ADResult(weight, "tt_native", null, timeStamp, adInfo), message);
            }

            @Override
            public void onClosed(final APNativeBase anbn) {
                adClose();
            }

            @Override
            public void onClicked(final APNativeBase anbn) {
                adClicked(new ADResult(weight, "tt_native", null, timeStamp, adInfo));
            }

            @Override
            public void onStatusChanged(final APNativeBase anbn, final int status) {

            }

            @Override
            public void onVideoLoaded(final APNativeBase anbn) {

            }

            @Override
            public void onVideoLoadFailed(final APNativeBase anbn) {

            }

            @Override
            public void onPlayStart(final APNativeBase anbn) {

            }

            @Override
            public void onPlayComplete(final APNativeBase anbn) {

            }

        });
        apnNative.materialType = HeadAPNative.MaterialType.ICON;
        apnNative.setSize(300, 50);
        apnNative.load();
    }

    /**
     * Gdt native ad.
     *
     * @param adInfo the ad info
     */
    @Deprecated
    private void loadGdtNativeAd(ADInfo adInfo) {
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;

        GAPNative anbn = new GAPNative(activity, ADType.AD_TYPE_BANNER, adInfo, adInfo.slotId, getSlotID(), new APNativeFitListener() {

            @Override
            public void onLoaded(final APNativeBase nativeBase) {
                adLoaded(new ADResult(weight, "gdt_native", nativeBase, timeStamp, adInfo));
            }

            @Override
            public void onLoadFailed(final APNativeBase nativeBase, final String message) {
                adLoadFailed(new ADResult(weight, "gdt_native", null, timeStamp, adInfo), message);
            }

            @Override
            public void onClosed(final APNativeBase nativeBase) {
                adClose();
            }

            @Override
            public void onClicked(final APNativeBase nativeBase) {
                adClicked(new ADResult(weight, "gdt_native", null, timeStamp, adInfo));
            }

            @Override
            public void onVideoLoaded(final APNativeBase nativeBase) {

            }

            @Override
            public void onVideoLoadFailed(final APNativeBase nativeBase) {

            }

            @Override
            public void onPlayStart(final APNativeBase nativeBase) {

            }

            @Override
            public void onPlayComplete(final APNativeBase nativeBase) {

            }

            @Override
            public void onMessage(final APNativeBase nativeBase, final String message) {

            }

            @Override
            public void onStatusChanged(final APNativeBase nativeBase, final int status) {

            }
        });
        anbn.setSize(300, 50);
        anbn.load();
    }

    /**
     * Same JSON approach as loadTickAd, but with camelCase keys, the source's app id instead of
     * the group slot id, and false passed to isExpress. Dismissal is logged and reported through
     * adClose.
     */
    private void loadTtAd(ADInfo adInfo) {
        final String appId = adInfo.appId;
        final String slotId = adInfo.slotId;
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        prepareConfig();
        boolean express = ADConfig.isExpress(getSlotID(), false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("slotId", slotId);
            jsonObject.put("width", 300);
            jsonObject.put("height", 50);
            jsonObject.put("express", express);
            jsonObject.put("isMobileNetworkDirectlyDownload", APAD.isMobileNetworkDirectlyDownload());
        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }
        final AdBanner ad = AdManager.getInstance().getAdBanner("tt");
        ad.create(activity, jsonObject.toString(), new AdListener() {

            @Override
            public void onAdReady() {
                adLoaded(new ADResult(weight, "tt", ad, timeStamp, adInfo));
            }

            @Override
            public void onAdFail(final String message) {
                adLoadFailed(new ADResult(weight, "tt", null, timeStamp, adInfo), message);
            }

            @Override
            public void onAdClick() {
                adClicked(new ADResult(weight, "tt", null, timeStamp, adInfo));
            }

            @Override
            public void onAdDismissed() {
                LogUtils.d(TAG, "tt NativeExpressView dismissed!");
                adClose();
            }

            @Override
            public void onAdPresent() {

            }
        });
        ad.loadAd(null);
    }

    /**
     * The gdt source gets only its app id and slot id, with no size or express flag; dismissal is
     * reported through adClose.
     */
    private void loadGdtAd(ADInfo adInfo) {
        final String appId = adInfo.appId;
        final String slotId = adInfo.slotId;
        final int weight = adInfo.weight;
        final long timeStamp = loadTimestamp;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("slotId", slotId);
        } catch (JSONException e) {
            LogUtils.w(TAG, e.toString());
        }
        final AdBanner ad = AdManager.getInstance().getAdBanner("gdt");
        ad.create(activity, jsonObject.toString(), new AdListener() {

            @Override
            public void onAdReady() {
                adLoaded(new ADResult(weight, "gdt", ad, timeStamp, adInfo));
            }

            @Override
            public void onAdFail(final String message) {
                adLoadFailed(new ADResult(weight, "gdt", null, timeStamp, adInfo), message);
            }

            @Override
            public void onAdClick() {
                adClicked(new ADResult(weight, "gdt", null, timeStamp, adInfo));
            }

            @Override
            public void onAdDismissed() {
                adClose();

            }

            @Override
            public void onAdPresent() {

            }

        });
        ad.loadAd(null);
    }

    /**
     * Load banner.
     *
     * @param container the ad container
     */
    public void loadBanner(final ViewGroup container) {
        if (container == null) {
            Log.e(TAG, "bannerContainer must not be null.");
            return;
        }
        if (bannerContainer != null) {
            Log.e(TAG, "banner is loading.");
            return;
        }
        bannerContainer = container;
        innerContainer = (ViewGroup) activity.getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(activity,
                "veldaro_banner_container"), null);
        container.removeAllViews();
        container.addView(innerContainer, APPixelUtils.dp2pxInt(activity, 300.0F), APPixelUtils.dp2pxInt(activity, 50.0F));
        startLoad();
        reportSlotEvent(ADEventForSlot.AD_EVENT_REQUEST);
    }

    @Override
    public void show() {
        // Reports a slot-level impression, separate from the per-ad impression sent in
        // showChosenAd, before making the banner visible.
        reportSlotEvent(ADEventForSlot.AD_EVENT_IMPRESSION);
        showAd();
    }

    /**
     * Show banner.
     */
    @Override
    public final void showAd() {
        if (bannerContainer != null) {

            bannerContainer.setVisibility(View.VISIBLE);
            if (showPending) {
                refreshIfPending();
            }
        }
    }

    /**
     * Posts a refresh instead of calling showChosenAd directly, so the show runs on the handler's
     * thread after the current work. Removing first replaces any delayed refresh with this
     * immediate one.
     */
    private void refreshIfPending() {
        LogUtils.i(TAG, "bannerContainer is showed up or activity is resumed, and last banner ad show request was failed due to container is hide or activity is paused, send a refresh msg immediately." );
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH);
            refreshHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Hide banner.
     */
    public void hide() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Releases one loaded result by its source key: native objects through APNativeBase.destroy
     * and plain banners through destroyAd. A vivo view is first detached from its parent, because
     * it was added to innerContainer directly while loading. Unknown keys are left untouched.
     */
    private static void destroyAd(ADResult adEntry) {
        switch (adEntry.platform) {
            case "tt_native":
            case "inmobi_native":
            case "veldaro":
            case "tick_native":
                ((APNativeBase) adEntry.ad).destroy();
                break;
            case "tt":
            case "gdt":
            case "tick":
                ((AdBanner) adEntry.ad).destroyAd();
                break;
            case "mintegral":
                ((AdBanner) adEntry.ad).destroyAd();
                break;
            case "vivo":
                View view = ((AdBanner) adEntry.ad).getView();
                if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((AdBanner) adEntry.ad).destroyAd();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the base cleanup, destroys every loaded result, then recycles the downloaded background
     * and each cached fallback bitmap. The isRecycled check skips bitmaps already recycled, and
     * any exception during cleanup is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ADResult adEntry : loadedAds) {
            destroyAd(adEntry);
        }

        try {
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        } catch (Exception e) {
        }

        try {
            Iterator<Bitmap> iterator = bitmapCache.values().iterator();
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        } catch (Exception e) {
        }
    }

}

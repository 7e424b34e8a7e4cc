/*
 * Bridges a Unity game to the ad and publishing SDKs. Each public static method is called from
 * Unity, does its SDK work inside a runnable posted to the activity's UI thread, and reports each
 * result back through sendMessageToUnity as a callback name plus one string payload. Payloads join
 * several values with "#", and structured data such as reward maps and IAP lists is sent as
 * Base64-encoded JSON. Ad objects are kept in adMap by slot ID, and banner containers are kept in
 * bannerViewContainerMap under the same key; all banners sit in one shared AbsoluteLayout overlay.
 * Video callbacks come only from the listener that init registers.
 */
package com.veldaro.sdk.unitywrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.banner.APBanner;
import com.ap.android.trunk.sdk.ad.interstitial.APInterstitial;
import com.ap.android.trunk.sdk.ad.listener.APBannerADListener;
import com.ap.android.trunk.sdk.ad.listener.APInterstitialADListener;
import com.ap.android.trunk.sdk.ad.listener.APSplashADListener;
import com.ap.android.trunk.sdk.ad.listener.APIncentivizedADListener;
import com.ap.android.trunk.sdk.ad.splash.APSplash;
import com.ap.android.trunk.sdk.ad.video.APVideo;
import com.veldaro.sdk.api.AppicPubSdk;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APSDK;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.pub.APIAP;
import com.veldaro.sdk.pub.listener.APExitListener;
import com.veldaro.sdk.pub.listener.APIAPListener;
import com.veldaro.sdk.pub.listener.APOrderCheckListener;
import com.veldaro.sdk.pub.listener.APPayListener;
import com.veldaro.sdk.pub.listener.APRedeemListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * APSDKUnityWrapper 工具类
 */
public class APSDKUnityWrapper {
    /**
     * Tag for the Log.i lines that trace IAP loading and every message sent to Unity.
     */
    private static final String TAG = "APSDKUnityWrapper";

    /**
     * 游戏对象名字，此值不可改变，否则无法回调Unity方法
     */
    private static final String AP_GAME_OBJ_NAME = "APSDKServiceDelegate";

    /**
     * Each callback constant is the name of a method that UnitySendMessage calls on the Unity
     * object, so it must match the C# method name exactly.
     */
    private static final String FUNC_INIT_SUCCESS = "csInitSuccess";

    private static final String FUNC_INIT_FAILED = "csInitFailed";


    private static final String FUNC_PAY_SUCCESS = "csPaySuccess";

    private static final String FUNC_PAY_FAILED = "csPayFailed";

    private static final String FUNC_ORDER_COMPLETED = "csOrderCompleted";

    private static final String FUNC_ORDER_NOT_COMPLETED = "csOrderNotCompleted";

    private static final String FUNC_ORDER_ALREADY_HAS_CHECKED_BEFORE = "csOrderHasAlreadyCheckedBefore";

    private static final String FUNC_ORDER_CHECK_FAILED = "csOrderCheckFailed";

    private static final String FUNC_REDEEM_SUCCESS = "csRedeemCodeSuccess";

    private static final String FUNC_REDEEM_FAILED = "csRedeemCodeFailed";

    private static final String FUNC_IAP_LIST_LOAD_SUCCESS = "csIAPListLoadSuccess";

    private static final String FUNC_IAP_LIST_LOAD_FAILED = "csIAPListLoadFailed";


    private static final String FUNC_EXIT_SUCCESS = "csExitSuccess";


    private static final String FUNC_EXIT_CANCEL = "csExitCancel";


    private static final String FUNC_EXIT_FAILED = "csExitFailed";


    /**
     * Holds at most one ad per slot ID. Loading a slot again destroys and replaces the previous
     * ad. This map is static, so entries outlive a single activity. It is synchronized because
     * Unity's thread reads it while the UI thread puts and removes entries.
     */
    private static Map<String, Object> adMap = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Shared full-screen overlay on the content view that holds every banner's container. It is
     * created on first use and created again whenever it has no parent.
     */
    private static AbsoluteLayout bannerLayout;

    /**
     * Maps each banner slot to the FrameLayout that holds it, so the container can later be
     * detached from bannerLayout. It is only read and written inside UI-thread runnables.
     */
    private static Map<String, ViewGroup> bannerViewContainerMap = new HashMap<>();



    /**
     * Interstitial payloads are the bare slot ID, except for load failures, which send
     * error#slotID, and show failures, which send slotID#error.
     */
    private static final String FUNC_INTERSTITIAL_SUCCESS = "csInterstitialAdLoadDidSuccess";

    private static final String FUNC_INTERSTITIAL_FAILED = "csInterstitialAdLoadDidFailForSlot";

    private static final String FUNC_INTERSTITIAL_CLICKED = "csInterstitialAdDidClick";

    private static final String FUNC_INTERSTITIAL_PRESENT = "csInterstitialAdDidPresent";

    private static final String FUNC_INTERSTITIAL_DISMISS = "csInterstitialADDismiss";

    private static final String FUNC_INTERSTITIAL_SHOWFAILED = "csInterstitialAdShowFailed";

    private static final String FUNC_BANNER_SUCCESS = "csBannerAdCompleteLoadingWithAd";

    private static final String FUNC_BANNER_FAILED = "csBannerAdFailedLoadingForSlot";

    private static final String FUNC_BANNER_PRESENT = "csBannerDidPresentScreen";

    /**
     * These names are sent only from the video listener set up in init, so no video events reach
     * Unity before init has run.
     */
    private static final String FUNC_VIDEO_SHOW_COMPLETE = "csIncentivizedAdPresentDidComplete";

    private static final String FUNC_VIDEO_SHOW_FAILED = "csIncentivizedAdPresentDidFailWithError";

    private static final String FUNC_VIDEO_SHOW_SKIP = "csIncentivizedAdPresentDidSkip";

    private static final String FUNC_SPLASH_PRESENT = "csSplashAdPresentDidSuccess";

    private static final String FUNC_SPLASH_FAILED = "csSplashAdPresentDidFail";

    private static final String FUNC_SPLASH_CLICKED = "csSplashAdDidClick";

    private static final String FUNC_SPLASH_DISMISS = "csSplashAdDidDismiss";

    //region Common

    public static String getScreenSize(final Activity activity) {
        // A content view that has not been laid out reports 0 for its width or height, so in that
        // case the size comes from Utils.getScreenSize.
        View contentView = activity.findViewById(android.R.id.content);
        int[] screenSize;
        if (contentView != null && contentView.getWidth() != 0 && contentView.getHeight() != 0) {
            screenSize = new int[2];
            screenSize[0] = contentView.getWidth();
            screenSize[1] = contentView.getHeight();
        } else {
            screenSize = Utils.getScreenSize(activity);
        }
        // Both pixel values go through Utils.px2dip and are joined as "width#height", for example
        // "360#640".
        return Utils.px2dip(activity, screenSize[0]) + "#" + Utils.px2dip(activity, screenSize[1]);
    }

    public static void init(final Activity activity, final String gameID, final String channelID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // APSDK is initialized first, and APVideo is then given this activity and its
                // single listener.
                APSDK.init(activity, gameID, channelID);

                APVideo.setActivity(activity);
                // Load results are only printed and clicks are ignored. Show outcomes go to Unity,
                // with an empty payload for skip and complete and the SDK message for a failure.
                APVideo.setListener(new APIncentivizedADListener() {
                    @Override
                    public void showFailed(String message) {
                        sendMessageToUnity(FUNC_VIDEO_SHOW_FAILED, message);
                    }

                    @Override
                    public void showSkip() {
                        sendMessageToUnity(FUNC_VIDEO_SHOW_SKIP, "");
                    }

                    @Override
                    public void loadSuccess() {
                        System.out.println("apvideo load success");
                    }

                    @Override
                    public void loadFailed(String message) {
                        System.out.println("apvideo load failed:" + message);
                    }

                    @Override
                    public void clicked() {

                    }

                    @Override
                    public void showComplete() {
                        sendMessageToUnity(FUNC_VIDEO_SHOW_COMPLETE, "");
                    }
                });

            }
        });
    }

    public static void pauseGame(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    public static void exitGame(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the publishing SDK supports its own exit flow, its result decides what
                // happens. Otherwise the game exits at once through CoreUtils.exitGame.
                if (hasSpecialExitGameMethod()) {
                    AppicPubSdk.getInstance().exit(activity, new APExitListener() {
                        @Override
                        public void onSuccess() {
                            // Unity is messaged before CoreUtils.exitGame runs. Exceptions from
                            // the exit call are only printed.
                            sendMessageToUnity(FUNC_EXIT_SUCCESS, "游戏退出成功");
                            try {
                                CoreUtils.exitGame(activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // The payload is "code#message", for example "-1#timeout".
                            sendMessageToUnity(FUNC_EXIT_FAILED, code + "#" + message);

                        }

                        @Override
                        public void onCancel() {
                            sendMessageToUnity(FUNC_EXIT_CANCEL, "游戏退出取消");
                        }
                    });
                } else {
                    try {
                        CoreUtils.exitGame(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks AppicPubSdk whether it supports method 3, passed as is. exitGame uses the answer to
     * choose between the SDK exit flow and a direct exit.
     */
    public static boolean hasSpecialExitGameMethod() {
        return AppicPubSdk.getInstance().isSupportMethods(3);
    }

    /**
     * Same check for method 4, exposed so the caller can query it.
     */
    public static boolean hasSpecialPauseGameMethod() {
        return AppicPubSdk.getInstance().isSupportMethods(4);
    }


    //endregion


    //region IAP
    public static void redeemCode(final Activity activity, final String code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppicPubSdk.getInstance().redeemCode(activity, code, new APRedeemListener() {
                    @Override
                    public void redeemSuccess(String code, Map<String, Object> rewards) {
                        // The payload is code#Base64(JSON of rewards), so any "#" inside the JSON
                        // cannot break the split. Base64.DEFAULT wraps lines and ends with a
                        // newline, so the receiver must decode tolerantly.
                        sendMessageToUnity(FUNC_REDEEM_SUCCESS, code + "#" + new String(Base64.encode(new JSONObject(rewards).toString().getBytes(), Base64.DEFAULT)));
                    }

                    @Override
                    public void redeemFailed(String code, int errorCode, String message) {
                        // The payload is code#errorCode#message. The message comes last, so
                        // splitting on the first two "#" keeps any "#" inside it intact.
                        sendMessageToUnity(FUNC_REDEEM_FAILED, code + "#" + errorCode + "#" + message);
                    }
                });
            }
        });
    }

    public static void pay(final Activity activity, final String iapID, final String userData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // userData is handed to the SDK unchanged.
                AppicPubSdk.getInstance().pay(activity, iapID,userData , new APPayListener() {
                    @Override
                    public void paySuccess(String iapID, String orderID) {
                        // Success sends iapID#orderID. Failure sends
                        // iapID#orderID#errorCode#message.
                        sendMessageToUnity(FUNC_PAY_SUCCESS, iapID + "#" + orderID);
                    }

                    @Override
                    public void payFailed(String iapID, String orderID, int errorCode, String message) {
                        sendMessageToUnity(FUNC_PAY_FAILED, iapID + "#" + orderID + "#" + errorCode + "#" + message);
                    }
                });
            }
        });
    }

    public static void checkOrder(final Activity activity, final String orderID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                APCore.getAppID();
                // Each of the four check outcomes has its own Unity callback, and every one sends
                // just the order ID.
                AppicPubSdk.getInstance().checkOrder(activity, orderID, new APOrderCheckListener() {
                    @Override
                    public void checkFailed(String orderID) {
                        sendMessageToUnity(FUNC_ORDER_CHECK_FAILED, orderID);
                    }

                    @Override
                    public void orderNotCompleted(String orderID) {
                        sendMessageToUnity(FUNC_ORDER_NOT_COMPLETED, orderID);
                    }

                    @Override
                    public void orderCompleted(String orderID) {
                        sendMessageToUnity(FUNC_ORDER_COMPLETED, orderID);
                    }

                    @Override
                    public void orderHasAlreadyCheckedBefore(String orderID) {
                        sendMessageToUnity(FUNC_ORDER_ALREADY_HAS_CHECKED_BEFORE, orderID);
                    }
                });
            }
        });
    }

    public static void loadIAPList(final Activity activity, final long timeout) {
        Log.i(TAG, "loadIAPList: timeout:" + timeout);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The timeout is passed to the SDK unchanged.
                AppicPubSdk.getInstance().loadIAPList(activity, timeout, new APIAPListener() {
                    @Override
                    public void success(List<APIAP> iapList) {
                        Log.i(TAG, "success: " + iapList);
                        // Builds {"iap_list":[{"id","channelIAPID","productName","price"},...]}.
                        // JSONObject turns the nested List and Maps into JSON arrays and objects,
                        // and an empty result gives {"iap_list":[]}.
                        Map<String, Object> returnMap = new HashMap<>();
                        List<Map<String, Object>> iAPList = new ArrayList<Map<String, Object>>();
                        for (APIAP iap : iapList) {
                            Map<String, Object> iapMap = new HashMap<>();
                            iapMap.put("id", iap.getIapID());
                            iapMap.put("channelIAPID", iap.getChannelIAPID());
                            iapMap.put("productName", iap.getProductName());
                            iapMap.put("price", iap.getPrice());
                            iAPList.add(iapMap);
                        }

                        returnMap.put("iap_list", iAPList);
                        Log.i(TAG, "success: msg send to unity is: " + returnMap);

                        // Uses the same Base64-of-JSON encoding as the redeem rewards.
                        sendMessageToUnity(FUNC_IAP_LIST_LOAD_SUCCESS, new String(Base64.encode(new JSONObject(returnMap).toString().getBytes(), Base64.DEFAULT)));
                    }

                    @Override
                    public void failed(int errorCode, String errorMsg) {
                        Log.i(TAG, "failed: " + errorMsg);
                        // The payload is errorCode#errorMsg.
                        sendMessageToUnity(FUNC_IAP_LIST_LOAD_FAILED, errorCode + "#" + errorMsg);
                    }
                });
            }
        });
    }


    //endregion

    private static void removeAndDestroyADBySlotID(final Activity activity, final String slotID) {
        // The lookup runs on the caller's thread. An empty slot returns at once and posts nothing.
        final Object adObj = adMap.get(slotID);
        if (adObj == null) {
            return;
        }
        // On the UI thread this runs immediately. From any other thread it is queued, and the
        // entry stays in adMap until it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each ad type is released through its own onDestroy. A banner also has its
                // container detached from the shared overlay.
                if (adObj instanceof APInterstitial) {
                    ((APInterstitial) adObj).onDestroy();
                }
                if (adObj instanceof APSplash) {
                    ((APSplash) adObj).onDestroy();
                }
                if (adObj instanceof APBanner) {
                    // The container is read before onDestroy so the view can be detached
                    // afterwards. A failed removal is logged and does not stop the map cleanup.
                    ViewGroup bannerContainerViewGroup = bannerViewContainerMap.get(slotID);
                    ((APBanner) adObj).onDestroy();
                    if (bannerLayout != null && bannerContainerViewGroup != null) {
                        try {
                            bannerLayout.removeView(bannerContainerViewGroup);
                        } catch (Exception e) {
                            System.out.println("an error occur while trying to remove banner's container view: ");
                            e.printStackTrace();
                        }
                    }
                }
                if (adObj instanceof APVideo) {
                    ((APVideo) adObj).onDestroy();
                }
                // Both maps are cleared for the slot whatever the ad type; removing a key that is
                // absent does nothing.
                adMap.remove(slotID);
                bannerViewContainerMap.remove(slotID);
            }
        });

    }

    private static void sendMessageToUnity(String callbackName, String msg) {
        Log.i(TAG, "sendMessageToUnity: " + "[ funcName: " + callbackName + ", msg: " + msg + " ]");
        // Calls the named method on the Unity object with msg as its single string argument. Every
        // call is logged first.
        UnityPlayer.UnitySendMessage(AP_GAME_OBJ_NAME, callbackName, msg);
    }

    //region 插屏
    public static void loadInterstitial(final Activity activity, final String slotID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, so the previous interstitial, including one stored by
                // a load queued just before, is destroyed at once, before the new one is stored.
                removeAndDestroyADBySlotID(activity, slotID);

                // Each listener event is forwarded with the slot ID the SDK reports.
                APInterstitial interstitial = new APInterstitial(activity, slotID, new APInterstitialADListener() {
                    @Override
                    public void success(APBaseAD ad, String slotID) {
                        sendMessageToUnity(FUNC_INTERSTITIAL_SUCCESS, slotID);
                    }

                    @Override
                    public void fail(APBaseAD ad, String error, String slotID) {
                        sendMessageToUnity(FUNC_INTERSTITIAL_FAILED, error + "#" + slotID);
                    }

                    @Override
                    public void close(APBaseAD ad, String slotID) {
                        sendMessageToUnity(FUNC_INTERSTITIAL_DISMISS, slotID);
                    }

                    @Override
                    public void click(APBaseAD ad, String slotID) {
                        sendMessageToUnity(FUNC_INTERSTITIAL_CLICKED, slotID);
                    }

                    @Override
                    public void showFailed(APBaseAD ad, String slotID, String error) {
                        sendMessageToUnity(FUNC_INTERSTITIAL_SHOWFAILED, slotID + "#" + error);
                    }

                    @Override
                    public void show(APBaseAD ad, String slotID) {
                        sendMessageToUnity(FUNC_INTERSTITIAL_PRESENT, slotID);
                    }
                });
                // The ad is stored before loading starts, so isInterstitialReady can find it while
                // the load runs and reads readiness from the ad itself.
                adMap.put(slotID, interstitial);
                interstitial.setPreferImageSize(600, 600);
                interstitial.loadInterstitial();
            }
        });

    }

    /**
     * Runs on the caller's thread. It returns false for an empty slot or for one holding another
     * ad type, since instanceof is false for null.
     */
    public static boolean isInterstitialReady(Activity activity, String slotID) {
        Object ad = adMap.get(slotID);
        return ad instanceof APInterstitial && ((APInterstitial) ad).isReady();
    }

    public static void showInterstitial(Activity activity, String slotID) {
        // An ad that is not ready is skipped silently, and Unity gets no callback for it.
        if (!isInterstitialReady(activity, slotID)) {
            return;
        }
        final Object interstitialAD = adMap.get(slotID);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((APInterstitial) interstitialAD).show();
            }
        });

    }

    //endregion

    //region 横幅广告

    private static ViewGroup getRootView(final Activity activity) {
        // The activity's content view, which receives the banner overlay.
        return activity.findViewById(android.R.id.content);
    }

    public static void loadAndPresentBanner(final Activity activity, final String slotID, final int x, final int y) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs synchronously here, so the old banner and its container are gone before the
                // new container is added.
                removeAndDestroyADBySlotID(activity, slotID);
                // The overlay is reused across banners and rebuilt only when it is missing or
                // detached.
                if (bannerLayout == null || bannerLayout.getParent() == null) {
                    bannerLayout = new AbsoluteLayout(activity);
                    getRootView(activity).addView(bannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                FrameLayout frameLayout = new FrameLayout(activity);
                // (x, y) is treated as the banner's centre in dp and offset by half of 320x50 dp.
                // For example, x=160 and y=25 give left=0 and top=0 before conversion to pixels.
                int left = Utils.dip2px(activity, x - 320 / 2);
                int top = Utils.dip2px(activity, y - 50 / 2);
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, left, top);
                bannerLayout.addView(frameLayout, layoutParams);
                // The container is recorded here so removeAndDestroyADBySlotID can later detach
                // it.
                bannerViewContainerMap.put(slotID, frameLayout);
                APBanner banner = new APBanner(activity, slotID, new APBannerADListener() {
                    @Override
                    public void success(APBaseAD ad, String slotID) {
                        sendMessageToUnity(FUNC_BANNER_SUCCESS, slotID);
                    }

                    @Override
                    public void fail(APBaseAD ad, String error, String slotID) {
                        sendMessageToUnity(FUNC_BANNER_FAILED, error + "#" + slotID);
                    }

                    @Override
                    public void click(APBaseAD ad, String slotID) {
                        // A banner click is reported to Unity under the banner present callback.
                        sendMessageToUnity(FUNC_BANNER_PRESENT, slotID);
                    }
                });
                // The banner renders into its own container. The banner object is stored in adMap
                // once the load has been started.
                banner.loadBanner(frameLayout);

                adMap.put(slotID, banner);
            }
        });


    }

    public static void hideBanner(Activity activity, final String slotId) {
        final Object adObject = adMap.get(slotId);
        // Only a banner is hidden. Empty slots and other ad types are ignored on the caller's
        // thread.
        if (adObject == null || !(adObject instanceof APBanner)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((APBanner) adObject).hide();
            }
        });
    }

    public static void showBanner(Activity activity, final String slotId) {
        // Same guard as hideBanner, but it calls show instead.
        final Object adObject = adMap.get(slotId);
        if (adObject == null || !(adObject instanceof APBanner)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((APBanner) adObject).show();
            }
        });
    }

    public static void removeAndDestroyBanner(final Activity activity, final String slotID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Already on the UI thread, so the helper's own runnable runs immediately.
                removeAndDestroyADBySlotID(activity, slotID);
            }
        });
    }

    //endregion

    //region 视频广告

    public static boolean isVideoReady() {
        // Readiness comes from APVideo's static state and is not tracked per slot.
        return APVideo.isReady();
    }

    public static String getChannelID(Context context) {
        // Runs on the caller's thread with no UI-thread hop.
        return APCore.getChannelID(context);
    }

    public static void showVideoAD(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No slot ID is involved. The outcome reaches Unity through the listener
                // registered in init.
                APVideo.showVideoAD(activity);
            }
        });

    }
    //endregion

    //region 闪屏广告

    public static void showSplash(final Activity activity, final String slotID) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call adds a new container sized to the content view's current pixel size,
                // which is 0 before layout.
                final LinearLayout splashContainer = new LinearLayout(activity);
                final ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.addView(splashContainer, rootView.getWidth(), rootView.getHeight());
                APSplash splash = new APSplash(activity, slotID, new APSplashADListener() {


                    @Override
                    public void dismiss(APBaseAD ad, String slotID) {
                        // On dismiss the container is removed and the ad destroyed before Unity is
                        // told. On failure Unity is told first.
                        removeContainerViewAndDestroyAD();
                        sendMessageToUnity(FUNC_SPLASH_DISMISS, slotID);
                    }

                    private void removeContainerViewAndDestroyAD() {
                        try {
                            rootView.removeView(splashContainer);
                            // Uses the outer slotID, so whatever adMap holds for that slot is
                            // destroyed and removed.
                            APSDKUnityWrapper.removeAndDestroyADBySlotID(activity, slotID);
                        } catch (Exception e) {
                            System.err.println("an error occur while trying to remove the splash container view from its parent view group.");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void present(APBaseAD ad, String slotID) {
                        sendMessageToUnity(FUNC_SPLASH_PRESENT, slotID);
                    }

                    @Override
                    public void clicked(APBaseAD ad, String slotID) {
                        sendMessageToUnity(FUNC_SPLASH_CLICKED, slotID);
                    }

                    @Override
                    public void failed(APBaseAD ad, String error, String slotID) {
                        sendMessageToUnity(FUNC_SPLASH_FAILED, error + "#" + slotID);
                        removeContainerViewAndDestroyAD();
                    }
                });

                splash.loadAndPresent(splashContainer, -1);
                // Stored under its slot ID after loadAndPresent starts. The dismiss or failure
                // path removes it again.
                adMap.put(slotID, splash);
            }
        });


    }

    //endregion
}

/*
 * Requests a full-screen splash ad from TTAdSdk and passes control to MainActivity when the ad
 * ends or cannot be shown. The public four-argument loadSplashAd checks AdCountControl, picks one
 * of two code ids from the clock, and calls the five-argument overload. That overload builds an
 * AdSlot sized to the screen and starts the load. On error or timeout it retries with the other id
 * while the shared static count allows. On success it hides the skip view, removes the handler's
 * countdown message and places the ad view in adContainer; skip, time-over or an unusable view all
 * route through startCheckActivity.
 */
package com.dalvevex.protractor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvevex.protractor.ui.MainActivity;
import com.dalvevex.protractor.ui.StartActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Shows a splash ad in adContainer. When the ad loads, the skip view is hidden and the pending
 * countdown message is removed. On skip, on time over, or when the ad view cannot be shown,
 * MainActivity starts and this activity finishes.
 */
public class DYSplashAd {
    /**
     * 加载开屏广告接口
     * @param context
     * @param adContainer 广告父布局，需要大图广告
     * @param skipContainer 跳过按钮
     * @param mHandler 管理超时的Handler
     */
    public static void loadSplashAd(Context context, ViewGroup adContainer, TextView skipContainer, Handler mHandler) {
        // context must be an Activity, since it is cast here and again in the callbacks; if
        // AdCountControl declines, nothing is loaded and the caller's own countdown stays in
        // charge.
        if (AdCountControl.get().isLoadAd((Activity) context)) {
            String codeId = "888129481";
            // The current time in milliseconds is non-negative, so the remainder is 0 or 1 and the
            // second id is used on odd milliseconds, splitting requests between the two ids.
            if (System.currentTimeMillis() % 2 == 1) {
                codeId = "888129482";
            }
            loadSplashAd(context, adContainer, skipContainer, mHandler, codeId);
        }
    }

    /**
     * Maps the first id to the second and any other value to the first, so a retry always targets
     * the id not just tried.
     */
    private static String getOtherId(String codeId) {
        if ("888129481".equals(codeId)) {
            codeId = "888129482";
        } else {
            codeId = "888129481";
        }
        return codeId;
    }

    /**
     * Shared by every load in the process; it gates the single retry in onError and onTimeout and
     * is not reset in this class.
     */
    public static int count = 0;

    public static void loadSplashAd(Context context, ViewGroup adContainer, TextView skipContainer, Handler mHandler, String codeId) {
        // 获取屏幕的宽高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        d.getMetrics(dm);
        // The full screen size in pixels is offered as the accepted image size, matching a
        // full-screen splash image.
        int mSWidth = dm.widthPixels;
        int mSHeight = dm.heightPixels;
        // 创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mSWidth, mSHeight)
                .build();

        //获取TTAdNative
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // The trailing 3500 is passed as the SDK's load timeout in milliseconds; exceeding it
        // arrives through onTimeout.
        mTTAdNative.loadSplashAd(adSlot,  new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("xcf", "onError:" + s + ",i" + i);
                // Incrementing before retrying means that if the retry also fails, count is
                // already 1 and no third request is made unless count is reset elsewhere.
                if (count < 1) {
                    count++;
                    loadSplashAd(context, adContainer, skipContainer, mHandler, getOtherId(codeId));
                }
            }

            @Override
            public void onTimeout() {
                Log.d("xcf", "onTimeout");
                if (count < 1) {
                    count++;
                    loadSplashAd(context, adContainer, skipContainer, mHandler, getOtherId(codeId));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("xcf", "开屏广告请求成功");
                // A null ad returns early without hiding the skip view or removing the countdown
                // message, so the countdown still drives navigation.
                if (ad == null) {
                    return;
                }
                AdCountControl.get().getNetTime((Activity) context);
                //获取SplashView
                skipContainer.setVisibility(View.INVISIBLE);
                // Removing the pending StartActivity.COUNT_KEY messages stops the countdown from
                // also navigating once the ad owns the screen.
                mHandler.removeMessages(StartActivity.COUNT_KEY);
                View view = ad.getSplashView();
                // If the view is missing, the container is null or the activity is already
                // finishing, the app moves straight on to MainActivity instead of showing the ad.
                if (view != null && adContainer != null && !((Activity) context).isFinishing()) {
                    adContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    adContainer.addView(view);
                } else {
                    startCheckActivity((Activity) context);
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("xcf", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("xcf", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("xcf", "onAdSkip");
                        startCheckActivity((Activity) context);
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("xcf", "onAdTimeOver");
                        startCheckActivity((Activity) context);
                    }
                });

            }
        }, 3500);

    }

    /**
     * Finishing the current activity after starting MainActivity keeps the splash screen out of
     * the back stack.
     */
    private static void startCheckActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}

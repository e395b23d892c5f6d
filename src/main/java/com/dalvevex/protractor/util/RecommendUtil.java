package com.dalvevex.protractor.util;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.ad.AdShowFileUtil;

/**
 * Whether the recommend row is shown, stored in Myapp.mSettings.
 */
public class RecommendUtil {
    private static final String SHOW_RECOMMEND_KEY = "show_recommend";

    /**
     * The first time only (nothing stored yet) and once the downloaded switch is known, stores
     * its choice: "1" shows, anything else hides. Later the user's toggle is kept.
     */
    public static void setCsjRecommend() {
        if (!Myapp.mSettings.contains(SHOW_RECOMMEND_KEY) && AdShowFileUtil.isShow != null) {
            setShowRecommend("1".equals(AdShowFileUtil.isShow));
        }
    }

    public static boolean isShowRecommend() {
        return Myapp.mSettings.getBoolean(SHOW_RECOMMEND_KEY, false);
    }

    public static void setShowRecommend(boolean show) {
        Myapp.mSettings.edit().putBoolean(SHOW_RECOMMEND_KEY, show).apply();
    }
}

package com.dalvevex.protractor.util;

import android.content.Context;

public class NavigationBarUtil {

    /**
     * The system navigation_bar_height dimen in pixels, 0 when the system has none.
     */
    public static int getNavigationBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}

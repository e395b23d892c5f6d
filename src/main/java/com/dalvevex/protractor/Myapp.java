/*
 * Application object that, as the process starts, keeps static handles to itself, to the
 * "protractor_settings" preferences and to the screen size in pixels for the rest of the app. The
 * ad configuration downloads start here only when the stored agreement flag is true. initRes is
 * public and static, so the same downloads can also be started later from elsewhere.
 */
package com.dalvevex.protractor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.dalvevex.protractor.ad.AdChangeFileUtil;
import com.dalvevex.protractor.ad.AdControlFileUtil;
import com.dalvevex.protractor.ad.AdShowFileUtil;

public class Myapp extends Application {
    public static Context mContext;
    public static SharedPreferences mSettings;
    private static int mSWidth;
    private static int mSHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that static helpers such as getAppVersionName have a context; it is the
        // application itself, so it outlives every activity.
        mContext = this;
        mSettings = getSharedPreferences("protractor_settings", MODE_PRIVATE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Read once at process start; nothing else assigns these fields, so the getters below
        // always return these first values.
        mSWidth = dm.widthPixels;
        mSHeight = dm.heightPixels;
        // What needs the user's agreement starts here only once it was given.
        if (mSettings.getBoolean("agree_protoco_key", false)) {
            initRes(this);
        }
    }

    public static int getmSWidth() {
        return mSWidth;
    }

    public static int getmSHeight() {
        return mSHeight;
    }

    public static String getAppVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers get an empty string, never null, when the package info can't be found.
            return "";
        }
    }

    /**
     * Starts the ad configuration downloads.
     */
    public static void initRes(Context context) {
        AdChangeFileUtil.downladActionSwitch();
        AdControlFileUtil.downladActionSwitch();
        AdShowFileUtil.downladActionSwitch();
    }
}

/*
 * Static helpers shared across the app cover storage paths, unit conversion, the status bar
 * height, bitmap loading and recycling, and the channel meta-data. They also handle permission
 * results, a two-day check on the stored first launch time and the clickable agreement links. None
 * keep state of their own: the two-day check reads Myapp.mSettings, and getBitmap reads the screen
 * size from Myapp.
 */
package com.dalvevex.protractor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.ui.SimpleWebView;

import java.util.List;

public class UiUtil {
    private static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;

    /**
     * The external storage root when it is mounted or not removable, otherwise the app cache.
     */
    public static String getSdPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getCacheDir().getAbsolutePath();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel: 5 dp at
        // density 2.75 is 13.75, plus 0.5 is 14.25, cast to 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void clearBmp(Bitmap bitmap) {
        if (isBitmapNotNull(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest, or null when it is missing.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Null comes back both when the manifest has no meta-data block and when the key is
            // absent from it.
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // A null or empty result array counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True once two days have passed since the first launch.
     */
    public static boolean isMoreTwoDay() {
        long firstTime = Myapp.mSettings.getLong("first_time", 0);
        // A missing first_time reads as 0 and gives false, so the check never passes before a
        // launch time is stored. A launch 2 days and 1 second ago passes; one 2 days minus a
        // minute ago does not.
        return firstTime != 0 && System.currentTimeMillis() - firstTime >= TWO_DAYS;
    }

    /**
     * Makes the 《》 titles in the text open the user agreement (the first) and the privacy
     * policy (the second) of this channel.
     */
    public static void setTextClick(final Context context, TextView textView) {
        String text = textView.getText().toString();
        String channel = getChannelName(context);
        // A channel that is unknown or missing uses the fallback page set, and one named channel
        // is mapped onto another's pages; only the resulting name goes into the url.
        if (!"huawei".equals(channel) && !"oppo".equals(channel) && !"xiaomi".equals(channel)) {
            channel = "vivo";
        } else if ("oppo".equals(channel)) {
            channel = "huawei";
        }
        String[] pages = {"user", "secret"};
        SpannableString span = new SpannableString(text);
        int start = text.indexOf('《');
        // Each pass links one 《…》 pair to the next page name. The loop ends after two pairs, or
        // sooner when no further 《 or 》 is found.
        for (int i = 0; i < pages.length && start >= 0; i++) {
            // indexOf gives -1 when no 》 follows, so end becomes 0 and the check below stops
            // without adding a span. The +1 makes the span include the closing bracket.
            int end = text.indexOf('》', start) + 1;
            if (end <= 0) {
                break;
            }
            final String url = "http://docs-host.example/ql/protractor_forban_" + pages[i] + "_" + channel + ".html";
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, SimpleWebView.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf('《', end);
        }
        textView.setText(span);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean isStringNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isBitmapNotNull(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes the file at path, scaled down by powers of two until it fits the screen. Null when
     * it cannot be decoded.
     */
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight, so the
        // size is known without loading any pixels. A non-positive size means the file could not
        // be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // sample doubles while halving once more would still leave a side at or above the screen.
        // For example, a 4000x3000 image on a 1080x1920 screen stops at 2, because 4000/4 = 1000
        // and 3000/4 = 750 are both below the screen; it is then decoded at about 2000x1500.
        while (options.outWidth / (sample * 2) >= Myapp.getmSWidth()
                || options.outHeight / (sample * 2) >= Myapp.getmSHeight()) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A mutable ARGB_8888 copy; the source is recycled when recycleSource is true.
     */
    public static Bitmap copy(Context context, Bitmap bitmap, boolean recycleSource) {
        // The copy is taken before the source may be recycled, since a recycled bitmap cannot be
        // copied.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycleSource) {
            clearBmp(bitmap);
        }
        return copy;
    }

    public static boolean isListNull(List<?> list) {
        return list == null || list.isEmpty();
    }
}

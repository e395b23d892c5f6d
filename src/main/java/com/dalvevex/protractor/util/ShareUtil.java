/*
 * Builds a send intent aimed at one messaging app's package, after first checking that the package
 * is installed. The four public methods differ only in three things: which package they pass,
 * which message is shown when the app is missing, and whether value is an image path or text. All
 * four pass on to share.
 */
package com.dalvevex.protractor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dalvevex.protractor.R;

import java.io.File;

/**
 * Sends a picture or a text straight to QQ or WeChat.
 */
public class ShareUtil {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void shareForQQ(Activity activity, String path) {
        share(activity, QQ_PACKAGE, R.string.share_no_qq, true, path);
    }

    public static void shareForQQText(Activity activity, String text) {
        share(activity, QQ_PACKAGE, R.string.share_no_qq, false, text);
    }

    public static void shareForWechat(Activity activity, String path) {
        share(activity, WECHAT_PACKAGE, R.string.share_no_wechat, true, path);
    }

    public static void shareForWechatText(Activity activity, String text) {
        share(activity, WECHAT_PACKAGE, R.string.share_no_wechat, false, text);
    }

    /**
     * An ACTION_SEND intent for packageName: the image at value as a FileProvider uri, or value
     * as text. When the app is not installed, only the noApp toast is shown.
     */
    private static void share(Activity activity, String packageName, int noApp, boolean isImg, String value) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only way this check learns the app is missing.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, noApp, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Setting the package sends the intent straight to that app instead of offering a chooser.
        intent.setPackage(packageName);
        if (isImg) {
            // The authority string has to match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                    "com.dalvevex.protractor.fileprovider", new File(value)));
            // Without this flag the receiving app could not open the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, value);
            intent.setType("text/plain");
        }
        activity.startActivity(intent);
    }
}

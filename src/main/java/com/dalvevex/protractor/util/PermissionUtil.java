package com.dalvevex.protractor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class PermissionUtil {

    /**
     * True when the permission is held. Otherwise the reason is shown, the activity asks for the
     * permission with requestCode, and false is returned.
     */
    public static boolean initPermission(Context context, int reason, String permission, int requestCode) {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
        ((Activity) context).requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}

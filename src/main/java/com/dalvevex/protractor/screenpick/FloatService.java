/*
 * Service that keeps a single ControlBean overlay on screen. onCreate sets the static isStart flag
 * and fetches the window manager and inflater. Each start command removes any previous overlay and
 * builds a new one, and onDestroy removes it and clears isStart. The overlay's close button stops
 * the service through stopSelfService. onBind returns null, so clients cannot bind to it.
 */
package com.dalvevex.protractor.screenpick;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.WindowManager;

public class FloatService extends Service implements ControlBean.ControlCallback {
    public final static String LIST_KEY = "list_key";
    public final static String FILENAME_KEY = "filename_key";
    private WindowManager manager;
    private LayoutInflater inflater;
    private ControlBean optBean;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isStart = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isStart = true;

        manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (optBean != null) {
            optBean.clearView();
        }
        optBean = new ControlBean(this, inflater, manager,this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (optBean != null) {
            optBean.clearView();
        }
        isStart = false;

    }

    @Override
    public void stopSelfService() {
        stopSelf();
    }
}

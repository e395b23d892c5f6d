package com.dalvevex.protractor.ad;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Decides whether the splash ad may load: not before the day in AdControlFileUtil.limitDate.
 */
public class AdCountControl {
    private static AdCountControl instance;
    /**
     * How far the server's clock, read by getNetTime, is ahead of the device clock, in ms; 0 until
     * then, when the device clock is used as it is.
     */
    private volatile long netOffset;

    public static synchronized AdCountControl get() {
        if (instance == null) {
            instance = new AdCountControl();
        }
        return instance;
    }

    /**
     * False while today (the device clock moved by the server's offset when known) is before
     * limitDate (yyyy-MM-dd, local midnight); true on or after that day, and when there is no
     * readable limitDate.
     */
    public boolean isLoadAd(Activity activity) {
        String limitDate = AdControlFileUtil.limitDate;
        if (limitDate == null) {
            return true;
        }
        long now = System.currentTimeMillis() + netOffset;
        try {
            long limit = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(limitDate.trim()).getTime();
            return now >= limit;
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Reads the Date header of AD_CONTROL_URL on a background thread and keeps its offset from the
     * device clock for isLoadAd. A failure or a missing header keeps the device clock.
     */
    public void getNetTime(Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(AdControlFileUtil.AD_CONTROL_URL).openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    long date = conn.getDate();
                    if (date != 0) {
                        netOffset = date - System.currentTimeMillis();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}

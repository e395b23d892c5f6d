/*
 * Keeps limitDate, the raw first line of a hidden config file in the folder given by
 * UiUtil.getSdPath. downladActionSwitch reads any stored copy at once, then downloads a fresh copy
 * into that folder and reads it again on success. The value is shared through a static field and
 * is never parsed here.
 */
package com.dalvevex.protractor.ad;

import android.util.Log;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.util.DownloadUtil;
import com.dalvevex.protractor.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AdControlFileUtil {


    public static final String AD_CONTROL_FILENAME = ".symconf_protractor";

    public static final String AD_CONTROL_URL = "http://user.adconfig.example/protractor/protractor_contrl_ad.txt";

    /**
     * Null until a read succeeds. An empty file sets it back to null.
     */
    public static String limitDate;

    public static void downladActionSwitch() {
        // Reads the copy already on disk so limitDate is set before the download ends.
        readAdChangeFile();
        String folderPath = UiUtil.getSdPath(Myapp.mContext);
        DownloadUtil util = new DownloadUtil();
        util.download(AD_CONTROL_URL, folderPath, AD_CONTROL_FILENAME, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf", "--------onDownloadSuccess--------");
                // Replaces limitDate with the first line of the freshly downloaded file.
                readAdChangeFile();
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
            }
        });
    }

    public static void readAdChangeFile() {
        File file = new File(UiUtil.getSdPath(Myapp.mContext), AD_CONTROL_FILENAME);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            // readLine gives null for an empty file, and that null overwrites any earlier value.
            limitDate = br.readLine();
            Log.i("xcf", "limitDate:" + limitDate);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // Close only when the file was opened.
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }


}

/*
 * Holds a table of ad switch values that are read from the first line of a hidden, pipe-separated
 * file and refreshed by downloading that file from a remote URL. downladActionSwitch first parses
 * any copy already on disk, then starts a download whose success callback parses the file again.
 * The parsed fields replace the shared adChange array, and getADChange reads one field of it as an
 * int. The file's folder is the external storage root when it is usable, otherwise the app cache
 * directory.
 */
package com.dalvevex.protractor.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.util.DownloadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AdChangeFileUtil {


    /**
     * The leading dot hides the file; the download and readAdChangeFile must use this same name in
     * the same folder.
     */
    public static final String DISMISS_FILE = ".symadfile6";

    public static final String AD_URL_DETAIL = "http://img.adconfig.example/protractor/protractor_change_ad.txt";

    /**
     * Starts as five "0" entries, so getADChange returns 0 before any file is parsed. A later line
     * with more than five fields makes the array longer.
     */
    public static String[] adChange = {"0", "0", "0", "0", "0"};

    /**
     * Falls back to 0 when pos is past the end or the entry is not an integer; with "1|0|x|0|0",
     * pos 0 gives 1 and pos 2 gives 0.
     */
    public static int getADChange(int pos) {
        int adchange = 0;
        if (adChange != null && adChange.length > pos) {
            try {
                adchange = Integer.parseInt(adChange[pos]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return adchange;
    }

    public static void downladActionSwitch() {
        // Parses the stored copy first, so values are set before the network answers.
        readAdChangeFile();
        String folderPath = getSdPath(Myapp.mContext);
        DownloadUtil util = new DownloadUtil();
        util.download(AD_URL_DETAIL, folderPath, DISMISS_FILE, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf", "--------onDownloadSuccess--------");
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
        File file = new File(getSdPath(Myapp.mContext), DISMISS_FILE);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            // Only the first line is used; an empty file leaves adChange as it was.
            if ((line = br.readLine()) != null) {
                // split takes a regex, so the pipe is escaped. It drops trailing empty fields, so
                // "1|0|0|0|" yields four fields and fails the length check below.
                String[] tempStrs = line.split("\\|");
                if (tempStrs != null && tempStrs.length >= 5) {
                    adChange = tempStrs;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // br stays null when opening failed, so there is nothing to close.
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    private static String getSdPath(Context context) {
        String cachePath;
        // The root is used when storage is mounted, or when it is built-in even if not reported as
        // mounted. Otherwise the app cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    @SuppressLint("NewApi")
    private static boolean isExternalStorageRemovable() {
        // Older releases lack this check, so storage counts as removable and getSdPath then
        // depends on the mount state alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }
}

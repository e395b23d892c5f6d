package com.dalvevex.protractor.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileProvider7 {

    /**
     * Copies the content behind uri (one that has no file path, as on Android 10) into a new
     * file in the app's cache dir and returns it; null when the content cannot be read.
     */
    public static File uriToFileApiQ(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}

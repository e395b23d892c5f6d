package com.dalvevex.protractor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of one file on a background thread. The listener is called on that thread.
 */
public class DownloadUtil {

    /**
     * Downloads url into folder/fileName. The body goes to a temp file beside it that replaces
     * the target only when complete, so any failure (no network, status not 200, I/O error)
     * keeps the old file and calls onDownloadFailed.
     */
    public void download(final String url, final String folder, final String fileName, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.mkDirs(folder);
                File target = new File(folder, fileName);
                File temp = new File(folder, fileName + ".tmp");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code);
                    }
                    long total = conn.getContentLength();
                    try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[4096];
                        long sum = 0;
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                            sum += len;
                            // The percent is known only when the server sent the length.
                            if (total > 0) {
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                    if (!temp.renameTo(target)) {
                        throw new IOException("rename failed: " + target);
                    }
                    listener.onDownloadSuccess(target);
                } catch (IOException e) {
                    temp.delete();
                    listener.onDownloadFailed(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}

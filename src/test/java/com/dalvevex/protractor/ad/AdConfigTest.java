/*
 * Robolectric tests for the ad configuration. Three config files are fetched with DownloadUtil
 * from a local HTTP server and read back by the Ad*FileUtil readers. A failed download is shown to
 * leave the last good file in place. StartActivity is driven through its splash countdown to
 * MainActivity. The limit-date gate of AdCountControl.isLoadAd is checked against the device
 * clock, and then against a server time that getNetTime obtains through a local proxy.
 */
package com.dalvevex.protractor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.ui.MainActivity;
import com.dalvevex.protractor.ui.StartActivity;
import com.dalvevex.protractor.util.DownloadUtil;
import com.dalvevex.protractor.util.UiUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Serves the files by path from 127.0.0.1 on a free port; any other path is a 404. */
    private static HttpServer serve(final Map<String, String> files) throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the 404 with no body; otherwise the exact byte count is
            // declared before the body is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Downloads url as the app does and waits: the last progress on success, -1 on failure. */
    private static int download(String url, String fileName) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the result. It holds the last
        // progress value, or -1 once the download fails.
        final int[] result = {0};
        new DownloadUtil().download(url, UiUtil.getSdPath(Myapp.mContext), fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                done.countDown();
            }

            @Override
            public void onDownloading(int progress) {
                result[0] = progress;
            }

            @Override
            public void onDownloadFailed(Exception e) {
                result[0] = -1;
                done.countDown();
            }
        });
        // The latch is released on both success and failure, so a hang longer than 10 seconds
        // fails the test instead of returning 0.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void downloadedConfigIsRead() throws Exception {
        // Start from values that differ from what the files hold, so each assertion below shows
        // what the readers loaded.
        AdChangeFileUtil.adChange = new String[]{"0", "0", "0", "0", "0"};
        AdControlFileUtil.limitDate = null;
        AdShowFileUtil.isShow = null;
        Map<String, String> files = new HashMap<>();
        // Pipe-separated entries: index 0 reads back as 1 and index 2 as 2.
        files.put("/change", "1|0|2|0|0");
        files.put("/control", "2030-01-01");
        files.put("/show", "1");
        HttpServer server = serve(files);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        assertEquals(100, download(base + "/change", AdChangeFileUtil.DISMISS_FILE));
        assertEquals(100, download(base + "/control", AdControlFileUtil.AD_CONTROL_FILENAME));
        assertEquals(100, download(base + "/show", AdShowFileUtil.AD_CONTROL_FILENAME));
        server.stop(0);

        // The server is already stopped, so these values can only come from the files saved on
        // disk.
        AdChangeFileUtil.readAdChangeFile();
        AdControlFileUtil.readAdChangeFile();
        AdShowFileUtil.readAdChangeFile();
        assertEquals(1, AdChangeFileUtil.getADChange(0));
        assertEquals(2, AdChangeFileUtil.getADChange(2));
        assertEquals("2030-01-01", AdControlFileUtil.limitDate);
        assertEquals("1", AdShowFileUtil.isShow);
    }

    @Test
    public void failedDownloadKeepsTheOldFile() throws Exception {
        Map<String, String> files = new HashMap<>();
        files.put("/control", "2031-02-03");
        HttpServer server = serve(files);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/control";
        assertEquals(100, download(url, AdControlFileUtil.AD_CONTROL_FILENAME));
        // A null body turns the path into a 404, and after stop the connection is refused. Both
        // downloads must report -1, while the file from the first download still reads as
        // 2031-02-03.
        files.put("/control", null);
        assertEquals(-1, download(url, AdControlFileUtil.AD_CONTROL_FILENAME));
        server.stop(0);
        assertEquals(-1, download(url, AdControlFileUtil.AD_CONTROL_FILENAME));

        AdControlFileUtil.readAdChangeFile();
        assertEquals("2031-02-03", AdControlFileUtil.limitDate);
    }

    @Test
    public void noAdStillCountsDownToMainAndTheGateFollowsItsDates() throws Exception {
        assertFalse(UiUtil.isMoreTwoDay());
        // One minute short of two days is still false, and one second past two days is true.
        // agree_protoco_key is stored in the same commit, so it is already set when StartActivity
        // is built.
        Myapp.mSettings.edit().putLong("first_time", System.currentTimeMillis() - 2 * DAY + 60000).commit();
        assertFalse(UiUtil.isMoreTwoDay());
        Myapp.mSettings.edit().putLong("first_time", System.currentTimeMillis() - 2 * DAY - 1000)
                .putBoolean("agree_protoco_key", true).commit();
        assertTrue(UiUtil.isMoreTwoDay());

        // initAd skips the ad on an odd millisecond: start again until it asks for one (it sets
        // count to 0; setup runs the main looper, so the stand-in has answered by then).
        AdControlFileUtil.limitDate = null;
        StartActivity start;
        int tries = 0;
        do {
            // count is set to -1 before each build, so a non-negative value afterwards shows that
            // initAd asked for an ad. At most 20 builds are tried.
            StartActivity.adshow = true;
            DYSplashAd.count = -1;
            start = Robolectric.buildActivity(StartActivity.class).setup().get();
        } while (DYSplashAd.count < 0 && ++tries < 20);
        // The stand-in answered "no ad" and the other id was tried once.
        assertEquals(1, DYSplashAd.count);
        // Advancing the main looper by 6 seconds of scheduled time lets the countdown finish,
        // after which StartActivity must have started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // No ad before the limit day; from that day on, or with no readable date, ads load.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        AdControlFileUtil.limitDate = format.format(new Date(System.currentTimeMillis() + 2 * DAY));
        assertFalse(AdCountControl.get().isLoadAd(start));
        AdControlFileUtil.limitDate = format.format(new Date());
        assertTrue(AdCountControl.get().isLoadAd(start));
        AdControlFileUtil.limitDate = "abc";
        assertTrue(AdCountControl.get().isLoadAd(start));
        AdControlFileUtil.limitDate = null;
        assertTrue(AdCountControl.get().isLoadAd(start));

        // The server's clock, read as one second before tomorrow, moves on with the device clock:
        // tomorrow's limit lets the ad load a second after the read.
        long tomorrow = format.parse(format.format(new Date(System.currentTimeMillis() + DAY))).getTime();
        AdControlFileUtil.limitDate = format.format(new Date(tomorrow));
        // A server on this machine with that clock; the JDK's HttpServer would send its own Date.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // The headers end at the empty line; the reply is then written without reading any
                // request body.
                while (!request.readLine().isEmpty()) {
                    // the request's headers
                }
                // The Date header carries the chosen time in UTC in RFC 1123 form, and
                // Content-Length 0 ends the response at once.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nDate: "
                        + DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(tomorrow - 1000)
                        .atZone(ZoneOffset.UTC)) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        // The code names a fixed host: reach this machine's server through it as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        // isLoadAd is polled every 100 ms for up to 5 seconds, which gives the result of
        // getNetTime time to arrive.
        AdCountControl.get().getNetTime(start);
        long deadline = System.currentTimeMillis() + 5000;
        while (!AdCountControl.get().isLoadAd(start) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // The proxy properties are JVM-wide. Clearing them before the assertion means later
        // connections go direct even when the assertion fails.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
        assertTrue(AdCountControl.get().isLoadAd(start));
        // limitDate is static, so it is reset for whatever runs next.
        AdControlFileUtil.limitDate = null;
    }
}

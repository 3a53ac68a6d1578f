package com.dd.vactor.service;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dd.vactor.app.UserInfoManager;
import com.dd.vactor.bean.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services against a small HTTP server reached through the JVM proxy settings, as the app
 * reaches its backend: it records the paths asked for and serves an APK.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static final byte[] APK = {'P', 'K', 3, 4, 1, 2, 3};

    private HttpServer server;
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                paths.add(path);
                byte[] body = path.endsWith(".apk") ? APK : "{\"code\":200}".getBytes("UTF-8");
                exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        UserInfoManager.getInstance().setUser(null);
    }

    private int beats() {
        int n = 0;
        for (String path : paths) {
            if (path.equals("/user/heartBeat")) {
                n++;
            }
        }
        return n;
    }

    private void waitForBeats(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (beats() < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void heartBeatIsSentEveryMinuteWhileSignedIn() throws Exception {
        User user = new User();
        user.setUid(5);
        UserInfoManager.getInstance().setUser(user);
        ServiceController<HeartBeatService> controller = Robolectric.buildService(HeartBeatService.class).create();
        controller.startCommand(0, 1);
        controller.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        waitForBeats(1);
        assertEquals(1, beats());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitForBeats(2);
        assertEquals(2, beats());

        UserInfoManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(200);
        assertEquals(2, beats());
    }

    @Test
    public void downloadSavesTheApkAndOffersItForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildIntentService(DownloadService.class).create().get();
        service.onHandleIntent(new Intent(app, DownloadService.class)
                .putExtra("url", "http://app.service-host.example/download/vactor-2.0.apk"));

        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "vactor-2.0.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.dd.vactor.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndOffersNothing() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildIntentService(DownloadService.class).create().get();
        service.onHandleIntent(new Intent(app, DownloadService.class)
                .putExtra("url", "http://app.service-host.example/download/missing.apk"));

        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "missing.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

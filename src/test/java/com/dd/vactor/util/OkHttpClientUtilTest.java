package com.dd.vactor.util;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.remote.RestJWTAuthInterceptor;
import com.dd.vactor.remote.RestRequestCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OkHttpClientUtil against a small HTTP server reached through the JVM proxy settings, as the app
 * reaches its backend: the server answers with what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientUtilTest {

    private HttpServer server;
    private String oldHost;
    private String oldPort;
    private final CountDownLatch received = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                String answer;
                if (exchange.getRequestURI().getPath().equals("/bad")) {
                    answer = "<html>not json</html>";
                } else {
                    JSONObject data = new JSONObject();
                    data.put("method", exchange.getRequestMethod());
                    data.put("url", exchange.getRequestURI().toString());
                    data.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
                    data.put("body", new String(body.toByteArray(), StandardCharsets.UTF_8));
                    JSONObject json = new JSONObject(true);
                    json.put("code", 200);
                    json.put("desc", "ok");
                    json.put("data", data);
                    answer = json.toJSONString();
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
                received.countDown();
            }
        });
        server.start();
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        RestJWTAuthInterceptor.JWT = "jwt-1";
    }

    @After
    public void tearDown() {
        server.stop(0);
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        RestJWTAuthInterceptor.JWT = "";
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Records what the callback got and on which thread. */
    private static class Recorder implements RestRequestCallback {
        JSONObject body;
        IOException error;
        boolean onMainThread;
        boolean called;

        @Override
        public void onFailure(IOException e) {
            error = e;
            done();
        }

        @Override
        public void onSuccess(JSONObject responseBody) {
            body = responseBody;
            done();
        }

        private void done() {
            called = true;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /** Runs the main looper until the callback has been called. */
        Recorder await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!called && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("callback called", called);
            return this;
        }
    }

    @Test
    public void postHandsTheParsedBodyToTheCallbackOnTheMainThread() throws Exception {
        Recorder r = new Recorder();
        OkHttpClientUtil.doPost("http://app.service-host.example/login",
                new FormBody.Builder().add("account", "13800000000").add("type", "1").build(), r);
        r.await();
        assertTrue(r.onMainThread);
        assertNull(r.error);
        assertEquals(200, r.body.getIntValue("code"));
        JSONObject data = r.body.getJSONObject("data");
        assertEquals("POST", data.getString("method"));
        assertEquals("http://app.service-host.example/login", data.getString("url"));
        assertEquals("account=13800000000&type=1", data.getString("body"));
        assertEquals("jwt-1", data.getString("auth"));
    }

    @Test
    public void getAndMultipartPostReachTheServer() throws Exception {
        Recorder get = new Recorder();
        OkHttpClientUtil.doGet("http://api.voiceroom.example/room/info?roomId=7", get);
        assertEquals("GET", get.await().body.getJSONObject("data").getString("method"));
        assertEquals("http://api.voiceroom.example/room/info?roomId=7", get.body.getJSONObject("data").getString("url"));

        File file = File.createTempFile("voice", ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        Recorder post = new Recorder();
        OkHttpClientUtil.doPost("http://api.voiceroom.example/upload", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "audio")
                .addFormDataPart("fileData", file.getName(), RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file))
                .build(), post);
        String body = post.await().body.getJSONObject("data").getString("body");
        assertTrue(body, body.contains("name=\"fileData\"; filename=\"" + file.getName() + "\""));
        assertTrue(body, body.contains("Content-Type: audio/mpeg"));
        file.delete();
    }

    @Test
    public void aBodyThatIsNotJsonGoesToOnFailure() throws Exception {
        Recorder r = new Recorder();
        OkHttpClientUtil.doPost("http://app.service-host.example/bad", new FormBody.Builder().build(), r);
        r.await();
        assertTrue(r.onMainThread);
        assertNull(r.body);
        assertNotNull(r.error);
    }

    @Test
    public void aNullCallbackIsAllowed() throws Exception {
        OkHttpClientUtil.doPost("http://api.voiceroom.example/user/heartBeat", new FormBody.Builder().build(), null);
        assertTrue(received.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void syncPostReturnsTheUnreadResponse() throws Exception {
        Response response = OkHttpClientUtil.doPostSync("http://app.service-host.example/refreshLoginToken",
                new FormBody.Builder().add("token", "t").build(), null);
        String text = response.body().string();
        assertTrue(text, text.startsWith("{\"code\":200,"));
        assertTrue(text, text.contains("token=t"));
    }
}

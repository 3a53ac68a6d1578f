package com.dd.vactor.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.remote.RestJWTAuthInterceptor;
import com.dd.vactor.remote.RestRequestCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's one HTTP client. Every request goes through RestJWTAuthInterceptor; the JSON body of
 * an answer is parsed with fastjson and handed to the callback on the main thread, and a network
 * or parse failure goes to onFailure there. A null callback is allowed.
 */
public class OkHttpClientUtil {

    private static OkHttpClient client;

    /** The same client without the interceptor, for the interceptor's own retry. */
    private static OkHttpClient retryClient;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized void init() {
        // Checked inside the lock, so two threads racing through getClient build the clients only
        // once.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new RestJWTAuthInterceptor())
                    .build();
            // retryClient is built only here, together with client. Anything using it must go
            // through getClient or init first.
            retryClient = new OkHttpClient.Builder().build();
        }
    }

    private static OkHttpClient getClient() {
        if (client == null) {
            init();
        }
        return client;
    }

    /**
     * Posts the form or multipart body asynchronously.
     */
    public static void doPost(String url, RequestBody body, RestRequestCallback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        enqueue(request, callback);
    }

    public static void doGet(String url, RestRequestCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        enqueue(request, callback);
    }

    /**
     * Posts on the calling thread and returns the response with its body unread, or null when the
     * request fails. A callback, if given, also gets the result on the main thread.
     */
    public static Response doPostSync(String url, RequestBody body, RestRequestCallback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            Response response = getClient().newCall(request).execute();
            if (callback != null) {
                // With a callback the body is consumed here. Without one, the caller must read and
                // close the returned response.
                ResponseBody responseBody = response.body();
                String text = responseBody.string();
                deliver(text, callback);
                // string() reads the body once and closes it, so the response is rebuilt around
                // the text for the caller.
                response = response.newBuilder()
                        .body(ResponseBody.create(responseBody.contentType(), text))
                        .build();
            }
            return response;
        } catch (IOException e) {
            fail(e, callback);
            return null;
        }
    }

    /**
     * Sends an already built request as it is (its headers included) and waits for the answer.
     */
    public static Response doReuest(Request request) throws IOException {
        // Called only so that init has run and retryClient is set.
        getClient();
        // retryClient has no interceptor, so a retry made from inside RestJWTAuthInterceptor does
        // not go through it a second time.
        return retryClient.newCall(request).execute();
    }

    private static void enqueue(Request request, final RestRequestCallback callback) {
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    fail(e, callback);
                    return;
                } finally {
                    // Closing in finally releases the connection even when reading fails.
                    response.close();
                }
                // With a null callback the body is still read and the response closed.
                if (callback != null) {
                    deliver(text, callback);
                }
            }
        });
    }

    /**
     * A body that is not a JSON object counts as a failure, as the callers read the parsed body
     * without a null check.
     */
    private static void deliver(String text, final RestRequestCallback callback) {
        final JSONObject json;
        try {
            json = JSON.parseObject(text);
        } catch (RuntimeException e) {
            fail(new IOException("Response is not JSON", e), callback);
            return;
        }
        // parseObject gives null for empty text.
        if (json == null) {
            fail(new IOException("Empty response"), callback);
            return;
        }
        // The callback is non-null here: both callers check it before calling deliver.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(json);
            }
        });
    }

    private static void fail(final IOException e, final RestRequestCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}

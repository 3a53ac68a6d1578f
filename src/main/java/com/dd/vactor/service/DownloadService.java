/*
 * Runs on the IntentService worker thread. onHandleIntent takes a URL from the intent and picks a
 * file name with URLUtil. download then streams the response body into the app's external
 * downloads folder. On success an install intent is started through a FileProvider URI. On an
 * IOException the partial file is deleted, and a failure toast is posted to the main looper so it
 * is shown from the UI thread.
 */
package com.dd.vactor.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dd.vactor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK named by the "url" extra into the app's download folder and then offers it for
 * install. Downloads run one after another on the service's own thread.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing or empty "url" extra ends the job with no file and no toast.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The name is guessed from the URL with the APK MIME type; a URL ending in app.apk gives
        // app.apk. A later download to the same name overwrites that file.
        File apk = new File(dir, URLUtil.guessFileName(url, null, APK_TYPE));
        try {
            download(url, apk);
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed", e);
            // Removes the partly written file before reporting the failure.
            apk.delete();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DownloadService.this, getString(R.string.download) + getString(R.string.failure),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // The authority is the package name plus ".fileprovider". It must match a declared
        // provider, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, APK_TYPE);
        // NEW_TASK is required to start an activity from a service context. The read grant lets
        // the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }

    private void download(String url, File apk) throws IOException {
        // Creates the downloads folder if it does not exist yet.
        apk.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, such as 404, becomes an IOException, so onHandleIntent
            // deletes the file and shows the failure toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even if a read or write throws. disconnect runs last in
                // the outer finally, also when the status check throws.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}

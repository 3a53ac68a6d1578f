package com.dd.vactor.util;

import android.content.Context;
import android.os.Environment;

import com.dd.vactor.app.VactorApplication;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;

public class FileUtil {

    /**
     * The folder where gift and dice icons are kept, named by the MD5 of their URL; the path ends
     * with a separator so a file name can be appended directly.
     */
    public static String getAppStorageLocalGiftPath() {
        File dir = new File(VactorApplication.getInstance().getFilesDir(), "gift");
        if (!dir.exists()) {
            // The mkdirs result is not checked, and the path is returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The media type of a file to upload, from its extension; unknown types are sent as
     * application/octet-stream.
     */
    public static MediaType judgeTypeByPath(String fileName) {
        String type = null;
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".mp3")) {
            type = "audio/mpeg";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else {
            // Other extensions go through the platform's file-name map, which gives null for an
            // extension it does not know.
            type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        }
        if (type == null) {
            type = "application/octet-stream";
        }
        return MediaType.parse(type);
    }

    /**
     * The external cache folder while external storage is mounted, else the internal one.
     */
    public static File getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            // getExternalCacheDir can give null even while storage is mounted, so the internal
            // cache also covers that case.
            dir = context.getCacheDir();
        }
        return dir;
    }
}

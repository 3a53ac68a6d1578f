/*
 * Uploads one local file as a multipart form to the generic upload endpoint, labelled with a type
 * string.
 */
package com.dd.vactor.remote;

import android.net.Uri;

import com.dd.vactor.util.FileUtil;
import com.dd.vactor.util.OkHttpClientUtil;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadService implements RestService {

    /**
     * Expected values for the type argument of upload.
     */
    public final static String TYPE_IMAGE = "image";
    public final static String TYPE_AUDIO = "audio";

    /**
     * upload file
     * @param uri
     * @param callback
     * @param type audio image
     */
    public static void upload(Uri uri, String type, RestRequestCallback callback) {
        // The URI's path is used directly as a local file path.
        File file = new File(uri.getPath());

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("fileData", file.getName(), RequestBody.create(FileUtil.judgeTypeByPath(file.getName()), file));
        MultipartBody multipartBody = builder.build();
        OkHttpClientUtil.doPost(REST_SERVER + "upload", multipartBody, callback);
    }
}

/*
 * Reply callback: onFailure receives IOExceptions, and onSuccess receives the JSON body; SUCCESS
 * is 200.
 */
package com.dd.vactor.remote;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * 请求callback
 */
public interface RestRequestCallback {

    int ERROR = 10000;
    int SUCCESS = 200;

    void onFailure(IOException e);

    void onSuccess(JSONObject responseBody);
}

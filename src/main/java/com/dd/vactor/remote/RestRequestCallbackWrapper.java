/*
 * Turns request outcomes into user feedback: a transport failure shows a short toast with the
 * load_data_failed string, while a parsed response is routed by its code field, compared with
 * SUCCESS, to the succeedProcess or errorProcess hook; subclasses override these hooks, which are
 * empty here.
 */
package com.dd.vactor.remote;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;

import java.io.IOException;

public class RestRequestCallbackWrapper implements RestRequestCallback {

    private Context context;

    public RestRequestCallbackWrapper(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(IOException e) {
        Toast.makeText(context, context.getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject responseBody) {
        if (responseBody.getIntValue("code") == SUCCESS) {
            succeedProcess(responseBody);
        }else {
            errorProcess(responseBody);

            // Runs after errorProcess; a body with desc "Seat taken" and code 3 shows "Seat
            // taken-3".
            Toast.makeText(context,
                    responseBody.getString("desc") + "-" + responseBody.getIntValue("code"),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void succeedProcess(JSONObject responseBody) {

    }

    public void errorProcess(JSONObject responseBody) {

    }

}

/*
 * Bottom dialog hosting a JavaScript-enabled WebView recharge page and bridging it to native
 * payment. The page reaches native code through the "wvConfig" object: it reads the current
 * tokens, triggers alipay with a charge JSON that goes to Pingpp.createPayment, and can close the
 * dialog. Because the constructor registers the dialog with its ChargeContainer, the payment
 * result Intent comes back through onChargeResult, which runs paySuccess, payCancel or payFail in
 * the page. The auth tokens are written as cookies before the page loads.
 */
package com.dd.vactor.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.dd.vactor.R;
import com.dd.vactor.app.VactorApplication;
import com.dd.vactor.remote.RestJWTAuthInterceptor;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Map;

public class ChargeWebDialog extends Dialog implements ChargeCallback {

    @BindView(R.id.webView)
    WebView webView;


    public ChargeWebDialog(@NonNull Context context,ChargeContainer chargeContainer) {
        super(context);
        // Registered before the view is built; from here the container holds this dialog and
        // routes payment results to it.
        chargeContainer.setChargeCallback(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_charge);

        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
        // 支持js
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // 是否加载图片资源
        webView.getSettings().setLoadsImagesAutomatically(true);


        //作为JS调用的对象
        webView.addJavascriptInterface(new Object() {

            // Methods without @JavascriptInterface are hidden from page scripts on API 17 and
            // later; the page sees this object as wvConfig.
            @JavascriptInterface
            public String getToken() {
                // Read at call time, so the page gets whatever token the interceptor holds at that
                // moment.
                return RestJWTAuthInterceptor.JWT;
            }

            @JavascriptInterface
            public String getRefreshToken() {
                return RestJWTAuthInterceptor.REFRESH_TOKEN;
            }

            @JavascriptInterface
            public void alipay(String charge) {
                // Only the analytics event is inside try: bad JSON or a missing amount skips the
                // event, but the raw charge string still goes to Pingpp.
                try {
                    JSONObject chargeObj = JSONObject.parseObject(charge);
                    Map<String, String> stMap = VactorApplication.getInstance().createBaseStatMap();
                    String amount = chargeObj.getString("amount");
                    stMap.put("balance", amount);
                    stMap.put("channel_mobile_balance", stMap.get("channel_mobile") + " " + amount);
                    MobclickAgent.onEvent(getContext(), "android_web_charge_click", stMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Pingpp.createPayment(getOwnerActivity(), charge);
            }

            @JavascriptInterface
            public void close() {
                dismiss();
            }
        }, "wvConfig");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(webView.getVisibility() != View.VISIBLE){
                    webView.setVisibility(View.VISIBLE);
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            private String TAG = "upload";

        /*
         *  js alert调用
         */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Shows alert() text as a toast and confirms at once; returning true tells the
                // WebView not to show its own alert dialog.
                Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
                result.confirm();
                return true;
            }
        });

        syncLoginCookie(getContext());

        // The timestamp query parameter gives each opening a distinct URL, so a cached copy of the
        // page is not reused.
        long now = new Date().getTime();
        webView.loadUrl("https://app.recharge-site.example/h5/activity/recharge.html?_=" + now);
    }



    //把登录Cookie同步到WebView
    private void syncLoginCookie(Context context){
        try{
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // All existing cookies are dropped before the two auth cookies are set, so the store
            // holds just these afterwards.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie("https://app.recharge-site.example/",String.format("dd_auth_uid_token=%s;path=/;secure", RestJWTAuthInterceptor.JWT));
            cookieManager.setCookie("https://app.recharge-site.example/",String.format("dd_auth_uid_refresh_token=%s;path=/;secure", RestJWTAuthInterceptor.REFRESH_TOKEN));
            // Flushes the cookie store so the WebView sees the new cookies; any exception in this
            // block is swallowed and the page loads without them.
            CookieSyncManager.getInstance().sync();
        }catch (Exception e){

        }
    }


    @Override
    public void onChargeResult(Intent data) {
        String payResult = data.getExtras().getString("pay_result");
        String executeJs;
        //支付页面返回处理
        if ("success".equals(payResult)) {
            //成功
            executeJs = "javascript:paySuccess();";
        } else if ("cancel".equals(payResult)) {
            //取消
            executeJs = "javascript:payCancel();";
        } else {
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
            // This extra_msg value replaces the error with a fixed message saying the Alipay app
            // was not detected, so payment is impossible.
            if("resultStatus=4000".equals(extraMsg)){
                errorMsg = "没有检测到支付宝应用，无法支付";
            }
            // 转义后放入js字符串参数
            if(errorMsg != null){
                // Backslashes are doubled before quotes are escaped, otherwise the backslash added
                // for each quote would be doubled too: it's becomes it\'s inside payFail('...').
                errorMsg = errorMsg.replace("\\", "\\\\").replace("'", "\\'");
            }
            // A null errorMsg is formatted as the text null.
            executeJs = String.format("javascript:payFail('%s');",errorMsg);
        }
        runJs(executeJs);
    }


    private void runJs(String executeJs){
        // evaluateJavascript exists from KitKat on; older versions run the javascript: URL through
        // loadUrl instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(executeJs, null);      //回调执行js函数
        } else {
            webView.loadUrl(executeJs);
        }
    }
}

/*
 * Exposes the Umeng WeChat callback activity unchanged under this package.
 */
package com.dd.vactor.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {} // 此Activity名称为App包名+".wxapi.WXEntryActivity"

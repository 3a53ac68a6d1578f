// Plain stand-in for the share/login service's platform settings: they are kept, nothing is checked against a server.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String secret) {
        put(SHARE_MEDIA.WEIXIN, appId, secret);
    }

    public static void setQQZone(String appId, String appKey) {
        put(SHARE_MEDIA.QQ, appId, appKey);
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        put(SHARE_MEDIA.SINA, key, secret, redirectUrl);
    }

    private static synchronized void put(SHARE_MEDIA platform, String... values) {
        configs.put(platform, values);
    }
}

// Plain stand-in for the share/login service's platform names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only these three; the real enum names many more platforms.
     */
    WEIXIN,
    QQ,
    SINA
}

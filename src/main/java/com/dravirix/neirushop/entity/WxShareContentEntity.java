package com.dravirix.neirushop.entity;

import android.net.Uri;

/**
 * What to share to WeChat: contentType 0 is image and text (a link), 2 an image alone;
 * platformType is "WechatTimeline" or "WechatSession".
 */
public class WxShareContentEntity {

    private Uri imageUri;
    private String url;
    /**
     * This is an Integer, so it is null when the reply leaves it out. Unboxing it then throws.
     */
    private Integer contentType;
    private String title;
    private String desc;
    private String platformType;

    public Uri getImageUri() {
        return imageUri;
    }

    public String getUrl() {
        return url;
    }

    public Integer getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPlatformType() {
        return platformType;
    }
}

package com.dravirix.neirushop.entity;

import java.util.List;

/**
 * Launch ad reply: when it last changed, how many seconds to show it, and the ads.
 */
public class AdInfoRespEntity {

    private String modifyTime;
    /**
     * A string; callers must parse it and handle a value that is not a number.
     */
    private String showTime;
    private List<AdInfo> list;

    public String getModifyTime() {
        return modifyTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public List<AdInfo> getList() {
        return list;
    }

    /**
     * One ad: its picture, target and title, each kept as sent.
     */
    public static class AdInfo {

        private String adPicture;
        private String adTarget;
        private String adTitle;

        public String getAdPicture() {
            return adPicture;
        }

        public String getAdTarget() {
            return adTarget;
        }

        public String getAdTitle() {
            return adTitle;
        }
    }
}

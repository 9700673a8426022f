/*
 * Holds one banner reply: data is a list of DataBean entries, each with an image link, a target
 * URL and a type code, and every field is read through a getter only.
 */
package com.dorsabex.yuanyintang.bean;

import java.util.List;

/**
 * Banner entries from /api/com/banner.
 */
public class BannerBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String imgpic_link;
        private String app_url;
        //1:网页 2:歌曲 3:用户
        private int app_type;

        public String getImgpic_link() {
            return imgpic_link;
        }

        public String getApp_url() {
            return app_url;
        }

        public int getApp_type() {
            return app_type;
        }
    }
}

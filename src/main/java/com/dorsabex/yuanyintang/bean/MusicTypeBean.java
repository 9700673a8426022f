/*
 * MusicTypeBean has no fields of its own; each category is a nested DataBean with an id, a title
 * and three image fields.
 */
package com.dorsabex.yuanyintang.bean;

/**
 * Music categories from /api/com/cate.
 */
public class MusicTypeBean {

    public static class DataBean {
        private int id;
        private String title;
        private String imgpic;
        private String imgpic_link;
        //小图标
        private String simgpic_link;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * imgpic has a setter but no getter, so readers use imgpic_link for the picture or
         * simgpic_link for the small icon.
         */
        public void setImgpic(String imgpic) {
            this.imgpic = imgpic;
        }

        /**
         * Returned as stored, with no size suffix added here.
         */
        public String getImgpic_link() {
            return imgpic_link;
        }

        public void setImgpic_link(String imgpic_link) {
            this.imgpic_link = imgpic_link;
        }

        public String getSimgpic_link() {
            return simgpic_link;
        }

        public void setSimgpic_link(String simgpic_link) {
            this.simgpic_link = simgpic_link;
        }
    }
}

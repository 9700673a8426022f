/*
 * MessageBean has no fields of its own; each message is a nested DataBean with an id, a status, a
 * title, a textual time and HTML content.
 */
package com.dorsabex.yuanyintang.bean;

/**
 * System messages from /api/member/letter.
 */
public class MessageBean {

    public static class DataBean {
        private int id;
        private int status;
        private String title;
        private String yyt_time;
        //HTML
        private String content;

        public void setId(int id) {
            this.id = id;
        }

        /**
         * id and status have setters only, so code reading a message through this class sees just
         * title, yyt_time and content.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getYyt_time() {
            return yyt_time;
        }

        public void setYyt_time(String yyt_time) {
            this.yyt_time = yyt_time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}

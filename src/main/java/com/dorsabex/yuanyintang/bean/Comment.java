/*
 * Holds a page of comments as DataBean rows with the author, the text, a textual time and the like
 * state. Only agrees and is_agree have setters, so a like is shown by changing both on the held
 * row.
 */
package com.dorsabex.yuanyintang.bean;

import java.util.List;

/**
 * Comments on a song or a circle post, from /api/comment.
 */
public class Comment {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int uid;
        private String head_link;
        private int vip;
        private String content;
        private String nickname;
        //显示为文字
        private String create_time;
        //点赞数
        private int agrees;
        //1:我已点赞
        private int is_agree;

        public int getId() {
            return id;
        }

        public int getUid() {
            return uid;
        }

        public String getHead_link() {
            return head_link;
        }

        public int getVip() {
            return vip;
        }

        public String getContent() {
            return content;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * A String, unlike the seconds count in Bean_shuoshuo, so it cannot be compared as a
         * number.
         */
        public String getCreate_time() {
            return create_time;
        }

        public int getAgrees() {
            return agrees;
        }

        public void setAgrees(int agrees) {
            this.agrees = agrees;
        }

        public int getIs_agree() {
            return is_agree;
        }

        /**
         * Keep this and setAgrees in step, e.g. set is_agree to 1 and raise agrees by one, since
         * nothing here links them.
         */
        public void setIs_agree(int is_agree) {
            this.is_agree = is_agree;
        }
    }
}

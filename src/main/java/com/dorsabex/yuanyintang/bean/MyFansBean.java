/*
 * Holds one page of users as DataBean rows with an id, a name, an avatar, a signature, sex and
 * vip. One shape serves both the following list and the fans list, and every field is read-only
 * here.
 */
package com.dorsabex.yuanyintang.bean;

import java.util.List;

/**
 * Users I follow or who follow me, from /api/member/attention and /api/member/fans.
 */
public class MyFansBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        //用户id
        private int id;
        private String nickname;
        private String head_link;
        private String signature;
        //0:女 1:男
        private int sex;
        private int vip;

        /**
         * The listed user's id, as the field note says, not the id of a follow record.
         */
        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHead_link() {
            return head_link;
        }

        public String getSignature() {
            return signature;
        }

        public int getSex() {
            return sex;
        }

        public int getVip() {
            return vip;
        }
    }
}

/*
 * Holds the logged-in user's profile as one DataBean with counts, location, contact data and three
 * third-party binding names. Location comes both as the numeric province and city fields and as
 * display text. Only the three binding fields have setters, so everything else stays as it was
 * when the object was built.
 */
package com.dorsabex.yuanyintang.bean;

/**
 * The logged-in user's profile, from /api/musician/info and the login replies.
 */
public class UserInfoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        //0:女 1:男
        private int sex;
        private int attention_num;
        private int fans_num;
        private int collection;
        //3:已认证音乐人
        private int is_auth;
        private int province;
        private int city;
        private String province_text;
        private String city_text;
        private String signature;
        private String nickname;
        private String head_link;
        private String back_link;
        private String mobile;
        private String email;
        //已绑定的第三方昵称，未绑定为null
        private String wxbind;
        private String qqbind;
        private String xlbind;

        public int getId() {
            return id;
        }

        public int getSex() {
            return sex;
        }

        public int getAttention_num() {
            return attention_num;
        }

        public int getFans_num() {
            return fans_num;
        }

        public int getCollection() {
            return collection;
        }

        /**
         * Compare with 3 to test for a verified musician; other values are not described here.
         */
        public int getIs_auth() {
            return is_auth;
        }

        /**
         * A numeric id kept beside province_text. The two are separate fields, and nothing here
         * keeps them in step.
         */
        public int getProvince() {
            return province;
        }

        public int getCity() {
            return city;
        }

        public String getProvince_text() {
            return province_text;
        }

        public String getCity_text() {
            return city_text;
        }

        public String getSignature() {
            return signature;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHead_link() {
            return head_link;
        }

        public String getBack_link() {
            return back_link;
        }

        /**
         * mobile and email are plain strings and are null when the reply leaves them out.
         */
        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getWxbind() {
            return wxbind;
        }

        /**
         * A null value means not bound and a nickname means bound, as the field note says; qqbind
         * and xlbind follow the same rule.
         */
        public void setWxbind(String wxbind) {
            this.wxbind = wxbind;
        }

        public String getQqbind() {
            return qqbind;
        }

        public void setQqbind(String qqbind) {
            this.qqbind = qqbind;
        }

        public String getXlbind() {
            return xlbind;
        }

        public void setXlbind(String xlbind) {
            this.xlbind = xlbind;
        }
    }
}

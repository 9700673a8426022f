/*
 * Holds one profile as a single DataBean rather than a list. DataBean is also the base of
 * MusicDetialBean's AuthorBean, which adds vip and three counters, so the fields here are shared
 * by both. Most fields have setters; back_link, province_text and city_text are read-only.
 */
package com.dorsabex.yuanyintang.bean;

/**
 * Another user's profile, from /api/musician/info?uid=.
 */
public class OtherUserBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Also the author record of MusicDetialBean, which fills it by hand.
     */
    public static class DataBean {
        private int id;
        //0:未关注 1:已关注 2:互相关注 4:自己
        private int is_relation;
        private int fans_num;
        private int sex;
        private String head_link;
        private String back_link;
        private String nickname;
        private String province_text;
        private String city_text;
        private String signature;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIs_relation() {
            return is_relation;
        }

        /**
         * Takes the codes in the field note: 0, 1, 2 or 4. Setting it alters only this object, and
         * fans_num is not adjusted with it.
         */
        public void setIs_relation(int is_relation) {
            this.is_relation = is_relation;
        }

        public int getFans_num() {
            return fans_num;
        }

        /**
         * Set independently of is_relation, so a follow change needs both setters to keep the page
         * consistent.
         */
        public void setFans_num(int fans_num) {
            this.fans_num = fans_num;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getHead_link() {
            return head_link;
        }

        public void setHead_link(String head_link) {
            this.head_link = head_link;
        }

        public String getBack_link() {
            return back_link;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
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

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}

/*
 * Holds a page of circle posts as a list of DataBean rows. Each row is Serializable and a
 * MultiItemEntity, so a multi-type list adapter picks the row's layout from getItemType, which
 * looks only at the picture list and the song link. The counters and follow flags have setters, so
 * a held row can be updated in place; the other fields are read-only here.
 */
package com.dorsabex.yuanyintang.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Circle posts, from /api/circle and /api/musician/circle. A post may carry pictures and a song.
 */
public class Bean_shuoshuo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable, MultiItemEntity {
        private int id;
        private int uid;
        private String nickname;
        private String head_link;
        //正文
        private String depict;
        private int vip;
        private int sex;
        //发布时间（秒）
        private long create_time;
        private int comments;
        private int agrees;
        private int is_agree;
        //0:未关注 1:已关注 2:互相关注 4:自己
        private int is_relation;
        //对方是否关注了我
        private int is_relations;
        /**
         * May be null as well as empty; getItemType treats both as no pictures.
         */
        private List<String> imglist_link;
        //附带的歌曲
        private int music_id;
        private int collection;
        private String title;
        //歌手
        private String username;
        private String imgpic_link;
        private String video_link;
        private String lyrics;

        /**
         * 1:文字 2:图片 3:歌曲 4:图片和歌曲
         */
        @Override
        public int getItemType() {
            boolean hasImages = imglist_link != null && !imglist_link.isEmpty();
            // A song is detected by video_link being non-null, and music_id plays no part. E.g.
            // three pictures plus a link give 4, and a link with a null list gives 3.
            if (video_link != null) {
                return hasImages ? 4 : 3;
            }
            // Without a link, two pictures give 2, and an empty or null list gives 1.
            return hasImages ? 2 : 1;
        }

        public int getId() {
            return id;
        }

        public int getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHead_link() {
            return head_link;
        }

        public String getDepict() {
            return depict;
        }

        public int getVip() {
            return vip;
        }

        public int getSex() {
            return sex;
        }

        /**
         * Seconds, so multiply by 1000 before passing it to APIs that take milliseconds, e.g.
         * 1500000000 becomes 1500000000000.
         */
        public long getCreate_time() {
            return create_time;
        }

        public int getComments() {
            return comments;
        }

        /**
         * Changing comments, agrees or is_agree alters only this object; nothing here sends the
         * change to the server.
         */
        public void setComments(int comments) {
            this.comments = comments;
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

        public void setIs_agree(int is_agree) {
            this.is_agree = is_agree;
        }

        public int getIs_relation() {
            return is_relation;
        }

        /**
         * is_relation and is_relations are set independently, and nothing here keeps them
         * consistent with each other.
         */
        public void setIs_relation(int is_relation) {
            this.is_relation = is_relation;
        }

        public int getIs_relations() {
            return is_relations;
        }

        public void setIs_relations(int is_relations) {
            this.is_relations = is_relations;
        }

        public List<String> getImglist_link() {
            return imglist_link;
        }

        public int getMusic_id() {
            return music_id;
        }

        public int getCollection() {
            return collection;
        }

        public String getTitle() {
            return title;
        }

        public String getUsername() {
            return username;
        }

        public String getImgpic_link() {
            return imgpic_link;
        }

        public String getVideo_link() {
            return video_link;
        }

        public String getLyrics() {
            return lyrics;
        }
    }
}

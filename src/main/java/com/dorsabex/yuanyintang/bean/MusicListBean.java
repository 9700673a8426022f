/*
 * Holds a page of songs as DataBean rows. DataBean is also the base of MusicDetialBean's InfoBean
 * and GuessBean, so a field added here appears in those records too. isCurrentPlaying is the one
 * field not filled from the reply; the app sets it on the play list.
 */
package com.dorsabex.yuanyintang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of song rows, e.g. from /api/music.
 */
public class MusicListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable with no transient fields, so isCurrentPlaying is carried along when a row is
     * serialized.
     */
    public static class DataBean implements Serializable {
        private int id;
        private String title;
        //歌手
        private String nickname;
        //封面地址，使用时在后面加上 /宽/高
        private String imgpic_link;
        //音频地址
        private String video_link;
        //0:未收藏 1:已收藏
        private int collection;
        //1:允许下载
        private int isdown;
        private String lyrics;
        //播放次数
        private int counts;
        private int uid;
        //收藏列表里的歌曲id
        private int item_id;
        //播放列表中是否为正在播放的歌曲（不来自接口）
        public boolean isCurrentPlaying;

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

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Returns the bare address; append the size as the field note says, e.g. imgpic_link +
         * "/300/300" for a 300 by 300 cover.
         */
        public String getImgpic_link() {
            return imgpic_link;
        }

        public void setImgpic_link(String imgpic_link) {
            this.imgpic_link = imgpic_link;
        }

        public String getVideo_link() {
            return video_link;
        }

        public void setVideo_link(String video_link) {
            this.video_link = video_link;
        }

        public int getCollection() {
            return collection;
        }

        /**
         * Holds 0 or 1 as the field note gives, and setting it changes only this row.
         */
        public void setCollection(int collection) {
            this.collection = collection;
        }

        public int getIsdown() {
            return isdown;
        }

        public void setIsdown(int isdown) {
            this.isdown = isdown;
        }

        public String getLyrics() {
            return lyrics;
        }

        public void setLyrics(String lyrics) {
            this.lyrics = lyrics;
        }

        /**
         * The play count as sent; nothing here increments it.
         */
        public int getCounts() {
            return counts;
        }

        public void setCounts(int counts) {
            this.counts = counts;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getItem_id() {
            return item_id;
        }
    }
}

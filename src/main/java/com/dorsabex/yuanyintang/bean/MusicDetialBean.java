package com.dorsabex.yuanyintang.bean;

import java.util.List;

/**
 * A song's detail page from /api/music/read: the song, its author and songs to try next.
 */
public class MusicDetialBean {

    public static class DataBean {
        private InfoBean info;
        private AuthorBean author;
        //猜你喜欢
        private List<GuessBean> guess;

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public AuthorBean getAuthor() {
            return author;
        }

        public void setAuthor(AuthorBean author) {
            this.author = author;
        }

        public List<GuessBean> getGuess() {
            return guess;
        }

        public void setGuess(List<GuessBean> guess) {
            this.guess = guess;
        }

        /**
         * The song itself: a song row plus its introduction.
         */
        public static class InfoBean extends MusicListBean.DataBean {
            //简介（HTML）
            private String intro;

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }
        }

        /**
         * The song's author: a user profile plus the counters shown on the detail page.
         */
        public static class AuthorBean extends OtherUserBean.DataBean {
            private int vip;
            private int attention_num;
            private int ips_num;
            private int music_num;

            public int getVip() {
                return vip;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }

            public void setAttention_num(int attention_num) {
                this.attention_num = attention_num;
            }

            public void setIps_num(int ips_num) {
                this.ips_num = ips_num;
            }

            public void setMusic_num(int music_num) {
                this.music_num = music_num;
            }
        }

        /**
         * A suggested song, the same record as a song row.
         */
        public static class GuessBean extends MusicListBean.DataBean {
        }
    }
}

/*
 * Holds the area tree: a list of provinces, each with an id, a name and its cities in sons, which
 * go one level deep with an id and a name only.
 */
package com.dorsabex.yuanyintang.bean;

import java.util.List;

/**
 * Provinces and their cities, from /api/com/area.
 */
public class CityBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private List<SonsBean> sons;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Null if the reply gave no sons list for this province.
         */
        public List<SonsBean> getSons() {
            return sons;
        }

        public static class SonsBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}

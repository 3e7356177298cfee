/*
 * Holds a titled list of items, each with text, media urls, ids and an optional nested DoctorBean.
 * The numeric ids and type are ints and default to 0 when unset, while counts and durations such
 * as views and duration are strings.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class HomeRecommendBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public String title;

        public List<ListBean> list;

        public static class ListBean {

            public int id;
            public String title;
            public String summary;
            public String content;
            public int category_id;
            public int yisheng_id;
            public String litpic;
            /**
             * views is a String here, so any arithmetic or sorting on it first needs parsing; a
             * non-numeric value would make Integer.parseInt throw.
             */
            public String views;
            public int type;
            public String video_url;
            public String audio_url;
            public String audio_duration;
            public String duration;
            public int user_id;
            public String create_time;
            public String page_url;
            /**
             * doctor stays null when no value was assigned, so callers reading its fields must
             * check it first.
             */
            public DoctorBean doctor;
            public String url;
            public String description;

            public static class DoctorBean {

                public int user_id;
                public String real_name;
                public String small_img;
                public String title;
                public String skill;
                public String zhichengname;
                public String yiyuan_keshi;
                public String chuzhen_yiyuan;
                public int zhichengid;
                public String headimg;
            }
        }
    }
}

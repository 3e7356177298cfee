/*
 * Holds two lists: topic_list of topic_id/name pairs, and topic_first entries that carry full item
 * fields with an optional nested DoctorBean. Field names and types of TopicFirstBean match
 * KepuFenLeiContent.DataBean one for one, except that the nested doctor types differ.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class KepuFenLei extends BaseBean {


    public DataBean data;

    public static class DataBean {
        public List<TopicListBean> topic_list;
        /**
         * Either list is null if never assigned, not empty, so iteration needs a null check.
         */
        public List<TopicFirstBean> topic_first;

        public static class TopicListBean {
            public int topic_id;
            public String name;
        }

        public static class TopicFirstBean {
            public String audio_duration;
            public String audio_url;
            public int category_id;
            public String content;
            public String create_time;
            public String description;
            public DoctorBean doctor;
            public String duration;
            public int id;
            public String litpic;
            public String logo;
            public String page_url;
            public String summary;
            public String title;
            public int type;
            public String url;
            public int user_id;
            public String video_url;
            public String views;
            public int yisheng_id;

            /**
             * Here user_id is an int, whereas KepuFenLeiContent's DoctorBean declares user_id as a
             * String, so values cannot be copied across without conversion.
             */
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

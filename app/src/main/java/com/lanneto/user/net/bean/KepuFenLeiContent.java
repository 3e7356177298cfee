/*
 * Holds data as a list of items whose fields match KepuFenLei.TopicFirstBean, but with its own
 * DoctorBean class. Because data is a list directly, not wrapped in an object, an empty result is
 * an empty or null list.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class KepuFenLeiContent extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {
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

        public static class DoctorBean {
            /**
             * user_id is a String in this DoctorBean while zhichengid stays an int; other doctor
             * beans here use int for both.
             */
            public String user_id;
            public String zhichengname;
            public String headimg;
            public String real_name;
            public String small_img;
            public String title;
            public String skill;
            public String yiyuan_keshi;
            public String chuzhen_yiyuan;
            public int zhichengid;
        }
    }


}

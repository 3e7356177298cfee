/*
 * Holds a title, url and chat_title, plus a list of doctor entries with names, image strings and
 * int ids.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class HomeDoctorBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public String title;
        public String url;
        public String chat_title;
        public List<DoctorListBean> doctor_list;

        /**
         * Repeats the doctor fields of HomeRecommendBean's DoctorBean and adds page_url; the two
         * are separate classes and are not interchangeable.
         */
        public static class DoctorListBean {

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
            public String page_url;
        }
    }
}

/*
 * Models one detailed entry: its own fields, an optional answering doctor, an optional answer,
 * related entries, image strings and a comment list. Object fields are null until assigned, and
 * int fields default to 0. There is no logic here; every field is public and set directly.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class MyQuestionDetailBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        /**
         * id is a String while category_id and user_id are ints, so comparing ids across these
         * fields needs conversion.
         */
        public String id;
        public String title;
        public int category_id;
        public String description;
        public int user_id;
        public String created_at;
        public int status;
        public int is_active;
        public int old;
        public String sex;
        public int views;
        public int ident;
        public String page_url;
        /**
         * is_reply is a boxed Boolean and can be null; using it directly in an if condition throws
         * NullPointerException when unset.
         */
        public Boolean is_reply;
        public String status_name;
        public String status_name_content;
        public int comment_count;
        public String ident_content;
        public AnswerDoctorBean answer_doctor;
        public AnswerBean answer;
        /**
         * Elements of relate_question have no declared type, so reading them needs casts checked
         * at run time.
         */
        public List<?> relate_question;
        public List<String> img;
        public List<CommentBean> comment;

        public static class AnswerDoctorBean {

            public int user_id;
            public String real_name;
            public String skill;
            public String zhichengname;
            public String yiyuan_keshi;
            public String chuzhen_yiyuan;
            public String url;
            public String img_text;
            public String title;
            public String headimg;
            public String small_img;
            public int zhichengid;
        }

        public static class AnswerBean {

            public int user_id;
            public String content;
            public String created_at;
            public String prompt;
        }

        /**
         * CommentBean keeps its kind in a type string and attachments in fujian;
         * MyQuestionCommentBean uses similar names but is a separate class.
         */
        public static class CommentBean {

            public int user_id;
            public String content;
            public String created_at;
            public String type;
            public List<String> fujian;
        }
    }
}

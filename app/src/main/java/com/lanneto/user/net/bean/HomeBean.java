/*
 * Models a nested payload: two contact strings and three lists. The index_layout entries are
 * IndexLayoutBean sections, each with a type, title and url, two optional summary blocks and a
 * list of ListBean items. The index_chat_page and user_page entries are simple title/url pairs.
 * There is no logic; every field is public and set directly.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class HomeBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public String company_tel;
        public String company_wechat;

        public List<IndexLayoutBean> index_layout;
        public List<IndexChatPage> index_chat_page;
        public List<UserPageBean> user_page;

        public static class IndexLayoutBean {

            public String type;
            public String title;
            public String url;

            /**
             * ChatConsultBean and FreeAskBean have identical fields but are distinct types, so one
             * cannot be assigned to the other's field; either stays null if never set.
             */
            public ChatConsultBean chat_consult;
            public FreeAskBean free_ask;

            public List<ListBean> list;

            public static class ChatConsultBean {
                public String title;
                public String desc;
                public String url;
            }

            public static class FreeAskBean {
                public String title;
                public String desc;
                public String url;
            }

            public static class ListBean {
                public String only_id;
                public String adv_name;
                public int wechat_status;
                public String adv_url;
                public String thumb;
                public int adv_width;
                public int adv_height;
                public int cat_id;
                public String img;
                /**
                 * is_member is a boxed Integer, unlike the int fields around it, so it can be
                 * null; unboxing it to int without a null check throws NullPointerException.
                 */
                public Integer is_member;
                public String name;
                public String pages;
                public String type;
            }
        }

        public static class IndexChatPage {

            public String title;
            public String type;
            public String url;
        }

        public static class UserPageBean {

            public String title;
            public String url;
        }
    }
}

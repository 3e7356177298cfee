/*
 * Holds a list of DataBean entries, each with id and name strings, urls and int ordering and
 * status values.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class LoginAdBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {
        public String only_id;
        public String adv_name;
        public String adv_url;
        public String thumb;
        /**
         * listorder is only stored; nothing here sorts by it.
         */
        public int listorder;
        public int wechat_status;
        public int cat_id;
        public String type;
    }
}

/*
 * Holds a message string beside a list of DataBean rows, each with ids, title, status codes,
 * creation time and a status name. An int field never assigned stays 0, which reads the same as a
 * real 0.
 */
package com.lanneto.user.net.bean;

import java.util.List;

public class FreeConsultingBean extends BaseBean {

    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public int category_id;
        public String title;
        public int status;
        public int is_active;
        public String created_at;
        public String status_name;
    }
}

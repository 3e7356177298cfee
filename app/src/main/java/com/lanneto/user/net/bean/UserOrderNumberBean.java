/*
 * DataBean holds four int counters, each 0 when unset; total is stored as given and not computed
 * from the other three.
 */
package com.lanneto.user.net.bean;

public class UserOrderNumberBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public int unpay_num;
        public int end_unread_num;
        public int chat_unread_num;
        public int total;
    }
}

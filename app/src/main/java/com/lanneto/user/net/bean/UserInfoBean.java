/*
 * DataBean holds name, two mobile strings, avatar, and gender and identity as ints that default to
 * 0.
 */
package com.lanneto.user.net.bean;

public class UserInfoBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public String name;
        public String mobile;
        public String send_mobile;
        public int gender;
        public String avatar;
        public int identity;
    }
}

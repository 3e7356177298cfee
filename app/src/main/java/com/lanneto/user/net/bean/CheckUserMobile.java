/*
 * Holds a nested DataBean with a single forget_token string.
 */
package com.lanneto.user.net.bean;

public class CheckUserMobile extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public String forget_token;
    }
}

/*
 * Holds token_type, expires_in and access_token inside DataBean.
 */
package com.lanneto.user.net.bean;

public class LoginBean extends BaseBean {

    public DataBean data;

    /**
     * DataBean is an inner class, so constructing it directly in Java needs an enclosing LoginBean
     * instance.
     */
    public class DataBean {
        public String token_type;
        public int expires_in;
        public String access_token;
    }
}

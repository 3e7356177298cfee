/*
 * Holds a message string and a DataBean with a single url.
 */
package com.lanneto.user.net.bean;

public class UploadBean extends BaseBean {

    public String message;
    public DataBean data;

    public static class DataBean {
        public String url;
    }
}

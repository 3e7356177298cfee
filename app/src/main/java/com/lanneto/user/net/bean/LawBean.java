/*
 * DataBean holds four plain strings: title, content and two named text fields.
 */
package com.lanneto.user.net.bean;

public class LawBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public String title;
        public String yisitiaokuan;
        public String falvshengming;
        public String content;
    }
}

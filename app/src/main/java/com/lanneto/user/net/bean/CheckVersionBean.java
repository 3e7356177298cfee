/*
 * Carries appUpdate as an int flag-like value, plus updateVersion and apkUrl strings in DataBean.
 */
package com.lanneto.user.net.bean;

public class CheckVersionBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public int appUpdate;
        public String updateVersion;
        public String apkUrl;
    }
}

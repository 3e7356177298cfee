/*
 * Plain holder of five strings; it does not extend BaseBean.
 */
package com.lanneto.user.net.bean;

public class H5Bean {

    public String token;
    public String pageType;
    public String askId;
    public String orderType;
    public String chatId;
}

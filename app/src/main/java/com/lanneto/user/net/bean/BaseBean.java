package com.lanneto.user.net.bean;

/**
 * Every response carries code (200 on success) and msg; the beans add their data.
 */
public class BaseBean {
    public int code;
    public String msg;
}
